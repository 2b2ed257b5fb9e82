package com.mobile.androidapprecharge;

public class ApiConfig {
    /** Address of the recharge API server, ending in "/": the calls append their page (login.aspx, ...). */
    public static String baseUrl = "http://127.0.0.1:8080/";
}
