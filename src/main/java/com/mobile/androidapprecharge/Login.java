/*
 * Sends the typed user name and password, with the device's ANDROID_ID, to the server's login.aspx
 * through HttpGetTask, and passes the XML answer to signIn on the main thread. When the status is
 * Success, the answer's user type, gateway flag, colour and news are saved with the credentials in
 * MyPrefs. HomeActivity then opens and Login finishes. Any other status shows the server's message
 * as a toast.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mobile.onlinepay2.R;

import org.w3c.dom.Element;

import java.net.URLEncoder;

/** The start: signs the user in and opens the home screen. */
public class Login extends AppCompatActivity {
    EditText usernameInput, passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        usernameInput = findViewById(R.id.etUsername);
        passwordInput = findViewById(R.id.etPassword);
        findViewById(R.id.bttnLogin).setOnClickListener(v -> login());
    }

    private void login() {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        try {
            // The name and password are URL-encoded so characters such as & or spaces can't break
            // the query. The device id is appended as it is, and SerialNoUpdate is always sent as
            // false.
            String url = ApiConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(username, "UTF-8") + "&Password=" + URLEncoder.encode(password, "UTF-8") + "&SerialNo=" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=" + false;
            new HttpGetTask(this, url, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    signIn(result, username, password);
                }

                @Override
                public void onError() {
                    Toast.makeText(Login.this, "Failed to connect to the server", Toast.LENGTH_LONG).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void signIn(String result, String username, String password) {
        try {
            XmlParser parser = new XmlParser();
            Element data = (Element) parser.parse(result).getElementsByTagName("data").item(0);
            // Any status other than exactly "Success" counts as a refusal, for example "Failure",
            // and nothing is saved.
            if (!parser.getValue(data, "status").equals("Success")) {
                Toast.makeText(this, parser.getValue(data, "message"), Toast.LENGTH_LONG).show();
                return;
            }
            // commit writes synchronously, so the values are stored before the home screen opens.
            getSharedPreferences("MyPrefs", MODE_PRIVATE).edit()
                    .putString("Username", username)
                    .putString("Password", password)
                    .putString("Usertype", parser.getValue(data, "usertype"))
                    .putString("EnableGateway", parser.getValue(data, "EnableGateway"))
                    .putString("color", parser.getValue(data, "color"))
                    .putString("news", parser.getValue(data, "news"))
                    .commit();
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } catch (Exception e) {
            // An answer that isn't XML, or lacks a data element or one of the read tags, ends
            // here: no toast shows and the user stays on Login.
            e.printStackTrace();
        }
    }
}
