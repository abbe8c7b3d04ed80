package cn.dradavo.mapzone.config;

/**
 * An entry of the main menu read from app_configuration.conf: its action, title and whether it
 * is shown.
 */
public class ConfigMenu {
    public String action;
    public String title;
    public boolean isShow;

    public ConfigMenu(String action, String title, boolean isShow) {
        this.action = action;
        this.title = title;
        this.isShow = isShow;
    }
}
