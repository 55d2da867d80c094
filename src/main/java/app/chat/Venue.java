/*
 * Holds one venue result: name, city, contact details, rank, category, and a distance kept as a
 * numeric string that getDistanceLabel turns into display text.
 */
package app.chat;

public class Venue {
    String name;
    String city;
    String distanceMeters;
    String phone;
    String website;
    int rank;
    String category;

    public int getRank() { return rank; }

    public String getCategory() { return category; }

    /**
     * Returns an empty label for an empty string; otherwise it rounds the parsed metres, so
     * "149.6" gives "Within 150 m". A null distance throws NullPointerException, and non-numeric
     * text throws NumberFormatException.
     */
    public String getDistanceLabel() {
        if(distanceMeters.equals(""))
            return "";
        return "Within " + (int)Math.round(Double.parseDouble(distanceMeters)) + " m";
    }

    public String getName() {
        return name;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebsite() {
        return website;
    }

    public Venue(String name, String city, String distanceMeters, int rank, String phone, String website, String category){
        this.city = city;
        this.name = name;
        this.distanceMeters = distanceMeters;
        this.rank = rank;
        this.phone = phone;
        this.website = website;
        this.category = category;
    }

}
