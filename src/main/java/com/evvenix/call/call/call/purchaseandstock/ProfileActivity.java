/*
 * Shows the stored details of the logged-in user on the profile screen. onCreate reads every value
 * from SharedPreferencesUserDetails. An empty uid counts as nobody logged in, so it starts
 * LoginActivity and finishes instead of filling the views. Otherwise each TextView gets one stored
 * value, and join merges the six address parts into one multi-line text.
 */
package com.evvenix.call.call.call.purchaseandstock;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvenix.call.call.call.purchaseandstock.Utils.SharedPreferencesUserDetails;

/**
 * Shows the details of the logged-in user, as stored at login. Opens login when nobody is logged in.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        SharedPreferencesUserDetails userDetails = new SharedPreferencesUserDetails(this);
        // An empty uid is the not-logged-in signal; the check runs after setContentView, so the
        // layout is set either way.
        if (userDetails.getUid().isEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // finish only marks the activity to close; without this return the code would go on to
            // fill views for a user that is not there.
            return;
        }
        ((TextView) findViewById(R.id.profile_name)).setText(userDetails.getName());
        ((TextView) findViewById(R.id.profile_tag)).setText(userDetails.getXtag());
        ((TextView) findViewById(R.id.profile_type)).setText(userDetails.getU_type());
        ((TextView) findViewById(R.id.profile_mail)).setText(userDetails.getMail());
        ((TextView) findViewById(R.id.profile_mobile)).setText(userDetails.getMobile());
        ((TextView) findViewById(R.id.profile_address)).setText(join(userDetails.getDoorNo(),
                userDetails.getApartmentName(), userDetails.getAddress1(), userDetails.getAddress2(),
                userDetails.getLandmark(), userDetails.getLocality()));
        ((TextView) findViewById(R.id.profile_city)).setText(userDetails.getCity());
        ((TextView) findViewById(R.id.profile_state)).setText(userDetails.getState());
        ((TextView) findViewById(R.id.profile_country)).setText(userDetails.getCountry());
        ((TextView) findViewById(R.id.profile_pin)).setText(userDetails.getPin());
        ((TextView) findViewById(R.id.profile_reg_date)).setText(userDetails.getRegdate());
    }

    // The address parts that are filled, one per line.
    private static String join(String... parts) {
        // Each part is read with isEmpty, so none may be null.
        StringBuilder address = new StringBuilder();
        for (String part : parts) {
            if (!part.isEmpty()) {
                // The newline goes in only before the second and later filled parts, so there is
                // no leading or trailing break; example: parts "A", "", "B", "" give "A\nB".
                address.append(address.length() > 0 ? "\n" : "").append(part);
            }
        }
        // When all parts are empty this is "", and the address view stays blank.
        return address.toString();
    }
}
