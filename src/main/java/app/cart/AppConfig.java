package app.cart;

/**
 * Session and switches shared by every screen. The user id is "0" for a guest.
 */
public class AppConfig {
    public static String userId = "0", mobile = "", loginNoPassValue = "";
    public static boolean isLoggedIn = false;
    // hides the cart's bottom panel
    public static boolean hideCartPanel = false;
    // checkout goes through Sabad_Takmil instead of SabadAddress
    public static boolean takmilEnabled = false;
    // shows "withdraw from wallet" in the profile menu
    public static boolean withdrawEnabled = true;
}
