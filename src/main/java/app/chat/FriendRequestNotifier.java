/*
 * Handles a join event carried in the first Ticket of a list. It hides the supplied
 * ShowHideCallback and, when notifyUser is set, shows a notification naming the sender's phone.
 * Only senderId and senderPhone reach the notification. The hidden flag makes onHide run once per
 * call, whether the failure comes before or after it.
 */
package app.chat;

import com.welvebex.welvebex.App;

import java.util.ArrayList;

/**
 * Shows notifications
 */
public class FriendRequestNotifier implements ChatListCallback {

    final App app;

    private final boolean notify;
    private final ShowHideCallback task;
    /**
     * When false, no notification is shown, but the hide step still runs.
     */
    private final boolean notifyUser;

    public FriendRequestNotifier(App app,
                                 boolean notify,
                                 ShowHideCallback task,
                                 boolean notifyUser) {
        this.app = app;
        this.notify = notify;
        this.task = task;
        this.notifyUser = notifyUser;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onResult(ArrayList<Ticket> tickets) {
        // Only the first ticket is read. An empty list throws; the catch logs it and still runs the
        // task's hide step.
        boolean hidden = false;
        try {
            String senderId = tickets.get(0).getImageUrl();
            String message = tickets.get(0).getDescription();
            String senderPhone = tickets.get(0).getCategory();
            String value = tickets.get(0).getPriority();
            String username = tickets.get(0).getSortKey();
            String type = tickets.get(0).getDate();
            String source = tickets.get(0).getCode();
            String dateSent = tickets.get(0).getSubject();
            String dateSentIndex = tickets.get(0).getVenue();
            String dateReceived = tickets.get(0).getTime();
            String groupId = tickets.get(0).getCountry();
            String location = tickets.get(0).getCity();
            String name = tickets.get(0).getEmail();
            String firstName = tickets.get(0).getWebsite();
            String lastName = tickets.get(0).getPhone();
            String latitude = tickets.get(0).getZipCode();
            String longitude = tickets.get(0).getStreet();
            String statusImage = tickets.get(0).getDescription();
            String status = tickets.get(0).getThumbUrl();


            task.onHide();
            // Records that onHide already ran, so the catch does not call it a second time if the
            // notification step throws.
            hidden = true;

            // Requires all three conditions: notifyUser is set, notification 10 is inactive, and
            // the active chat is the contacts chat.
            if (notifyUser && !app.notifier.isNotificationActive(10)) {
                if (app.session.getActiveChat().equals(ChatConstants.contactsChatKey)) {

                    // The text is the sender phone, a space, and then the has_joined_zang string
                    // resource.
                    app.notifier.showCustomNotification(senderId, senderPhone
                            + " "
                            + app.getResources().getString(com.welvebex.welvebex.R.string.has_joined_zang),
                            app.notificationId,
                            "friendrequest", false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!hidden) {
                task.onHide();
            }
        }
    }
}
