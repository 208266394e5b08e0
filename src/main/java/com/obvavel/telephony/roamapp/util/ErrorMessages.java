/*
 * Maps numeric error codes to string resource ids for display; any code without a case falls back
 * to R.string.error_unknown.
 */
package com.obvavel.telephony.roamapp.util;

import com.obvavel.telephony.roamapp.R;

public class ErrorMessages {
    public static int getErrorMessageRes(int errorcode) {
        int id;
        switch (errorcode) {
            case 1021:
                id = R.string.error_account_not_exist;
                break;
            case 1000:
                id = R.string.error_account_exist;
                break;
            case 1006:
                id = R.string.error_verificode_resend;
                break;
            case 1005:
                id = R.string.error_invalid_verification_code;
                break;
            // Codes 1011 and 1012 both show the same password error.
            case 1011:
            case 1012:
                id = R.string.error_password;
                break;
            case 500:
                id = R.string.error_server;
                break;
            case 1100:
                id = R.string.error_invalid_parameter;
                break;
            case 1101:
                id = R.string.session_invalid;
                break;
            // e.g. code 404 has no case, so error_unknown is returned rather than failing.
            default:
                id = R.string.error_unknown;
                break;
        }
        return id;
    }
}
