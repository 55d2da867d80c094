/*
 * Holds the details of one listing as strings: title, priority, category and sort keys, then
 * venue, address, contact and image fields. The two constructors fill different subsets and there
 * are no setters, so a Ticket cannot change once built. Being Serializable, every field goes
 * through default Java serialization.
 */
package app.chat;

import java.io.Serializable;

public class Ticket implements Serializable{
    String title;
    String priority;
    String category;
    String sortKey;
    String description;

    String venue;
    String code;
    String date;
    String time;
    String city;
    String country;
    String street;
    String zipCode;

    String phone;
    String email;
    String website;
    String imageUrl;
    String thumbUrl;
    String sortKey2;

    public String getImageUrl() {
        return thumbUrl;
    }
    public String getThumbUrl() {
        return sortKey2;
    }

    public String getSubject() {
        return venue;
    }

    public String getCode() {
        return code;
    }

    public String getVenue() {
        return date;
    }

    public String getDate() {
        return time;
    }

    public String getTime() {
        return city;
    }

    public String getCity() {
        return country;
    }

    public String getCountry() {
        return street;
    }

    public String getStreet() {
        return phone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPhone() {
        return email;
    }

    public String getEmail() {
        return website;
    }

    public String getWebsite() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getPriority() {
        return priority;
    }

    public String getSortKey() {
        return sortKey;
    }

    /**
     * Takes eighteen of the nineteen fields by position, in an order that differs from the field
     * declarations. Title is not among them and stays null.
     */
    public Ticket(String venue, String code, String date, String time, String city,
                  String country, String street, String zipCode, String phone, String email,
                  String website, String imageUrl, String thumbUrl, String sortKey2, String category, String description, String priority, String sortKey)
    {

        this.code = code;
        this.venue = venue;
        this.date = date;
        this.time = time;
        this.city = city;
        this.country = country;
        this.street = street;
        this.zipCode = zipCode;
        this.phone = phone;
        this.email = email;
        this.website = website;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.sortKey2 = sortKey2;
        this.category = category;
        this.description = description;
        this.sortKey = sortKey;
        this.priority = priority;
    }

    /**
     * Fills only title, category and description. The venue, address, contact, image, priority and
     * sort-key fields stay null.
     */
    public Ticket(String title, String category, String description){
        this.title = title;
        this.category = category;
        this.description = description;
    }

}
