/*
 * Resolves a phone number to display text for a caller: a contact name if one is stored, otherwise
 * a location. The location lookup checks three fixed service numbers, then a local cache in
 * CommunicationDao, and only then queries LOCATION_URL over HTTP, caching a successful answer.
 * Every path delivers exactly one result through LocationCallback, either at once or later from
 * the HTTP callbacks.
 */
package com.obvavel.telephony.roamapp.helper;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.gson.reflect.TypeToken;
import com.obvavel.telephony.roamapp.R;
import com.obvavel.telephony.roamapp.bean.CommonResponse;
import com.obvavel.telephony.roamapp.bean.LocationResponse;
import com.obvavel.telephony.roamapp.bean.RDContact;
import com.obvavel.telephony.roamapp.bean.RDContactPhone;
import com.obvavel.telephony.roamapp.db.CommunicationDao;
import com.obvavel.telephony.roamapp.net.HttpApiClient;
import com.obvavel.telephony.roamapp.util.GsonUtils;
import com.will.network.callback.HttpCallback;

import java.util.HashMap;
import java.util.Map;

public class CallerInfo {

    /** The phone-area lookup service, asked with ?number=; not final, so it can point elsewhere. */
    public static String LOCATION_URL = "https://cx.shouji.360.cn/phonearea.php";

    /**
     * May fire synchronously, before the lookup call returns.
     */
    public interface LocationCallback {
        void onResult(String result);
    }

    public static String getPhoneTypeLabel(Context context, RDContact contact) {
        // Starts as the unknown-name label, which is returned when contact is null or has no dial
        // phone; any phone type other than home, mobile, work and work fax gets the other label.
        String label = context.getString(R.string.unknown_name);
        if (contact != null) {
            RDContactPhone phone = contact.getDialPhone();
            if (phone != null) {
                switch (phone.getType()) {
                    case Phone.TYPE_HOME:
                        label = context.getString(R.string.home);
                        break;

                    case Phone.TYPE_MOBILE:
                        label = context.getString(R.string.mobile);
                        break;

                    case Phone.TYPE_WORK:
                        label = context.getString(R.string.work);
                        break;

                    case Phone.TYPE_FAX_WORK:
                        label = context.getString(R.string.fax);
                        break;

                    default:
                        label = context.getString(R.string.other);
                        break;
                }
            }
        }

        return label;
    }

    public static void lookupName(Context context, String number, LocationCallback callback) {
        RDContact contact = ContactRepository.findByPhone(number);
        // A contact whose display name is null is treated like no contact, so the number falls
        // through to a location lookup.
        if (contact == null || contact.getDisplayName() == null) {
            lookupLocation(context, number, callback);
        } else {
            callback.onResult(contact.getDisplayName());
        }
    }


    public static void lookupLocation(final Context context, final String number,
                                       final LocationCallback callback) {

        // The three fixed service numbers are answered from string resources without any cache or
        // network access; number must not be null here, since equals is called on it.
        if (number.equals("10086")) {
            callback.onResult(context.getString(R.string.china_mobile));
            return;
        }
        if (number.equals("10010")) {
            callback.onResult(context.getString(R.string.china_unicom));
            return;
        }
        if (number.equals("10000")) {
            callback.onResult(context.getString(R.string.china_telecom));
            return;
        }

        // A null result means nothing is cached for this number, which triggers the HTTP query.
        String location = CommunicationDao.getInstance().getPhoneLocation(number);
        if (location == null) {
            Map<String, String> params = new HashMap<>();
            params.put("number", number);

            HttpApiClient client = new HttpApiClient(context);
            client.get(LOCATION_URL, params, new HttpCallback() {
                @Override
                public void onFailureOnMain(Map<String, ?> extra) {
                    callback.onResult("未知");
                }

                @Override
                public void onSuccessOnMain(String content) {
                    CommonResponse<LocationResponse> response = GsonUtils.fromJson(content,
                            new TypeToken<CommonResponse<LocationResponse>>(){});

                    // A reply counts only if it parses, has data and has code 0; the location goes
                    // to the callback first and is then cached, so later lookups for this number
                    // skip the network.
                    if (response != null && response.getData() != null &&
                            response.getCode() == 0) {
                        String result = response.getData().getLocation();
                        callback.onResult(result);
                        CommunicationDao.getInstance().savePhoneLocation(number, result);
                    } else {
                        callback.onResult("未知");
                    }
                }
            });
        } else {
            callback.onResult(location);
        }
    }
}
