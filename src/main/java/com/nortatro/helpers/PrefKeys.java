/*
 * Holds string keys as public static fields, in groups: the current user's stored details, image
 * upload and splash screen flags, shorter account keys, and result keys.
 */
package com.nortatro.helpers;

/**
 * The fields are not final, so any code can reassign a key at runtime and so change it for every
 * reader.
 */
public class PrefKeys {

    /**
     * Every key in this group carries the current_user_ prefix, which keeps them apart from the
     * same-named keys further down.
     */
    public static String currentUserIdKey = "current_user_id";
    public static String currentUserEmailKey = "current_user_email";
    public static String currentUserPasswordKey = "current_user_password";
    public static String currentUserUsernameKey = "current_user_username";
    public static String currentUserInstagramHandleKey = "current_user_instagram_handle";
    public static String currentUserNumOfWallsKey = "current_user_num_of_walls";
    public static String currentUserNumOfApprovedWallsKey = "current_user_num_of_approved_walls";
    public static String currentUserNumOfBlockedWallsKey = "current_user_num_of_blocked_walls";
    public static String currentUserVerifiedKey = "current_user_verified";
    public static String currentUserBlockedKey = "current_user_blocked";


    public static String imageUploadUriKey = "imageuploaduri";
    public static String skipSplashScreenKey = "skippingsplashscreen";
    public static String overrideSkipSplashScreenKey = "overrideskippingsplashscreen";


    /**
     * Several of these repeat names from above without the prefix, for example email against
     * current_user_email, so the two sets never collide as keys.
     */
    public static String idKey = "id";
    public static String emailKey = "email";
    public static String usernameKey = "username";
    public static String fbUserIdKey = "fbuserid";
    public static String numOfWallsKey = "numofwalls";
    public static String verifiedKey = "verified";
    public static String blockedKey = "blocked";
    public static String numOfApprovedWallsKey = "numofapprovedwalls";
    public static String numOfBlockedWallsKey = "numofblockedwalls";


    public static String successKey = "success";
    public static String errorKey = "error";


}
