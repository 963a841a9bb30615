/*
 * Holds the fields of one promoted app: its name, message text, icon and banner urls, store link
 * and notification id. It has only getters and setters with no checks. The strings stay null and
 * the id stays 0 until set.
 */
package photovideo.mixer.photovideomakerwithmusic.gcm;

/**
 * One promoted app taken from a push payload's "apps" array, as CustomNotificationExtender posts it.
 */
public class AppNotification {
    private String appName;
    private String message;
    private String iconUrl;
    private String bannerUrl;
    private String playLink;
    /**
     * The id is 0 until setNotificationId is called.
     */
    private int notificationId;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getPlayLink() {
        return playLink;
    }

    public void setPlayLink(String playLink) {
        this.playLink = playLink;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }
}
