/*
 * Plain holder for one promoted app's name, store link, icon URL, full banner URL and description,
 * filled by AdLoader.parseAds and read by PublisherInterstitial.applyAd.
 */
package photovideo.mixer.photovideomakerwithmusic.pubads;

public class PromoAd {

    /**
     * All five fields start null; parseAds sets each one, with bannerLink already joined to the
     * banner base URL.
     */
    private String appName, appLink, iconLink, bannerLink, description;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public void setBannerLink(String bannerLink) {
        this.bannerLink = bannerLink;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
