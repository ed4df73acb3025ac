/*
 * Holds the server address and the fixed strings the app sends with requests. Every endpoint is
 * BASE_URL plus a path, built once when the class is initialised, so setting the api.base_url
 * property after that has no effect on them. Callers put an endpoint into a request map under
 * "url" and API_KEY under "key", as UserReviewsFragment does before handing the map to Controller.
 */
package com.synetor.utils;

public class API {
    /**
     * Keep the trailing slash: every path below is appended directly. For example, "api/login"
     * gives BASE_URL + "api/login". The JVM system property api.base_url, when set, points it at
     * another server (e.g. http://127.0.0.1:8080/).
     */
    public static final String BASE_URL = System.getProperty("api.base_url", "https://backend.example/");

    /**
     * Not compile-time constants, because BASE_URL comes from a system property; other classes
     * read the value fixed when API was first loaded.
     */
    public static final String GET_ALL_STATES = BASE_URL + "api/get_all_states";
    public static final String GET_ALL_COUNTRIES = BASE_URL + "api/get_all_countries";
    public static final String GET_DISTRICTS_BY_STATE = BASE_URL + "api/get_all_district_by_states";
    /**
     * Posted as the form field "key" alongside the endpoint's own fields.
     */
    public static final String API_KEY = "YOUR_API_KEY";
    public static final String GET_TERMS_AND_CONDITIONS = BASE_URL + "api/get_terms_and_condition";

    public static final String DO_REGISTER = BASE_URL + "api/user_registration";
    public static final String VERIFY_OTP = BASE_URL + "api/verify_otp_user";
    public static final String REQUEST_OTP_VIA_EMAIL = BASE_URL + "api/forget_password";
    public static final String RESET_PASSWORD = BASE_URL + "api/reset_password";
    public static final String DO_LOGIN = BASE_URL + "api/login";
    public static final String VERIFY_MOBILE_OTP = BASE_URL + "api/verify_login_otp";
    public static final String RESEND_MOBILE_OTP = BASE_URL + "api/resend_otp";
    public static final String UPDATE_PROFILE_PICTURE = BASE_URL + "api/update_user_profile_image";
    public static final String UPDATE_PROFILE = BASE_URL + "api/update_user_profile";
    public static final String CHANGE_PASSWORD = BASE_URL + "api/change_password";

    /**
     * These two are plain values, not URLs, and are not joined to BASE_URL.
     */
    public static final String SMS_ORIGIN = "KOOLED";
    public static final String OTP_DELIMITER = ":";

    public static final String GET_ADS = BASE_URL + "api/get_app_advertise";
    public static final String GET_WALLET_BALANCE = BASE_URL + "api/widthdrawl_balance";
    public static final String WITHDRAW_BALANCE = BASE_URL + "api/add_withdrawn_request";
    public static final String GET_NOTICE_DETAILS = BASE_URL + "api/get_notice_details";
    public static final String GET_SHARE_LINK = BASE_URL + "api/get_app_share_link";
    public static final String GET_ENTERANCE_EXAM_DETAILS = BASE_URL + "api/get_all_list_of_exam";
    public static final String GET_HELPLINE_NUMBER = BASE_URL + "api/get_helpline_number";
    public static final String ASK_AN_EXPERT = BASE_URL + "api/ask_an_expert";
    public static final String GET_WELCOME_TEXT = BASE_URL + "api/get_welcome_text";
    public static final String GET_POPUP_ADS = BASE_URL + "api/get_random_popup_advertise";
    public static final String GET_SCROLLING_ADS = BASE_URL + "api/get_scrolling_advertise";

    public static final String BROWSE_COURSES = BASE_URL + "api/browse_courses";
    public static final String BROWSE_COLLEGES_BASED_ON_COURSES = BASE_URL + "api/college_list_by_course";
    public static final String GET_COLLEGES_DETAILS = BASE_URL + "api/get_college_information";
    /**
     * UserReviewsFragment posts this with key, uid and one caller-chosen field; the reply is a
     * JSON array of reviews or of one message object.
     */
    public static final String GET_ALL_REVIEWS = BASE_URL + "api/get_all_reviews";
    public static final String RATE_THIS_COLLEGE = BASE_URL + "api/give_ratings_college";
    public static final String APPLY_TO_THIS_COLLEGE = BASE_URL + "api/user_apply_college";
    public static final String ADD_COLLEGE_TO_SHORTLIST = BASE_URL + "api/add_college_choicelist";
    public static final String GET_USER_SHORTLISTED_COLLEGES = BASE_URL + "api/user_choice_list_colleges";
    /**
     * Joined without the api/ prefix the other endpoints use, so it relies on the trailing slash
     * of BASE_URL alone.
     */
    public static final String GET_AD_SLIDER = BASE_URL+"advertisement/abC654Z";


}
