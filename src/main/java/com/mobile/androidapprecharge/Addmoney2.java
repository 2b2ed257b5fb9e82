/*
 * Lets a user top up a Main or DMR wallet through UPI. onCreate reads the user's type and per-type
 * amount limits from SharedPreferences. A text watcher and the Add button check the amount against
 * those limits. A valid click shows a progress dialog and builds a payment request URL on a worker
 * thread, and sendRequest fetches it with HttpGetTask. The reply is stored in the shared response
 * field and handed to responseHandler as message 1, which parses the XML and, on "Success", opens
 * a payment gateway page in a browser, passing the returned Id as the transaction reference.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.onlinepay2.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Addmoney2 extends AppCompatActivity
{
    String balanceType;
    TextView adminText,validateText;
    EditText amountInput,upiInput;
    RadioButton mainRadio;
    RadioGroup balanceGroup;
    Button addButton;
    SharedPreferences prefs;
    ProgressDialogHelper progressDialog;
    /**
     * Inclusive bounds for the amount, chosen from preferences by user type in onCreate; if the
     * type matches no branch both stay 0, so only an amount of 0 passes the range checks.
     */
    int maxAmount=0,minAmount=0;
    /**
     * Set by the amount text watcher on each non-empty edit and read by the Add button as a second
     * check beside its own range test; clearing the field leaves the last value in place.
     */
    boolean amountValid=false;
    /**
     * Holds the Id element from a successful reply; it is sent to the gateway both as
     * client_txn_id and as udf1.
     */
    String transactionId="";
    /**
     * Written by the HttpGetTask callback or the sendRequest catch block just before message 1 is
     * posted, then read by the handler, so each request's reply passes through this one field.
     */
    String response="";
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity and runs
     * the dialog and startActivity work there, whichever thread posted the message.
     */
    Handler responseHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.hide();

                    try {
                        System.out.println("OUTPUT:......." +response);
                        DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
                        doc.getDocumentElement().normalize();

                        // Only the first <data> element is read; a reply without one shows no
                        // dialog, and the progress dialog was already hidden above.
                        NodeList list = doc.getElementsByTagName("data");
                        if (list.getLength() > 0) {
                            Element currentEntry = (Element) list.item(0);
                            String status = getElementText("status", currentEntry);
                            String message = getElementText("message", currentEntry);

                            if (status.equals("Success"))
                                showDialog(message);
                            else
                                showDialog(message);
                        }

                    } catch (Exception e) {
                        showDialog(e.getMessage());
                    }
                    break;
                case 1:
                    progressDialog.hide();
                    // Parses the reply left in response; text that is not XML makes parse throw,
                    // and the catch shows the parser's message in the dialog.
                    try {
                        System.out.println("output: "+response);
                        DocumentBuilder dBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));

                        doc.getDocumentElement().normalize();
                        NodeList list = doc.getElementsByTagName("data");
                        if(list.getLength() > 0)
                        {
                            Element currentEntry = (Element)list.item(0);
                            String status = getElementText("status",currentEntry);
                            String message = getElementText("message",currentEntry);
                            if(status.equals("Success"))
                            {
                                // getElementText throws if the reply has no Id tag, which lands in
                                // the outer catch and shows the exception message instead of
                                // opening the gateway.
                                transactionId=getElementText("Id",currentEntry);
                                System.out.println(transactionId);
                                // Produces an https URL with query parameters such as amount from
                                // the amount field, client_vpa from the UPI field, client_name,
                                // client_email and client_mobile from the stored Name, Email and
                                // mobile preferences, and the transaction Id in both client_txn_id
                                // and udf1.
                                Uri.Builder builder = new Uri.Builder();
                                builder.scheme("https")
                                        .authority("upigateway.com")
                                        .appendPath("gateway")
                                        .appendPath("android")
                                        .appendQueryParameter("key","YOUR_UPIGATEWAY_KEY")
                                        .appendQueryParameter("client_vpa", upiInput.getText().toString())
                                        .appendQueryParameter("client_txn_id",transactionId)
                                        .appendQueryParameter("amount", amountInput.getText().toString())
                                        .appendQueryParameter("p_info", "RECHARGE")
                                        .appendQueryParameter("client_name", prefs.getString("Name",null))
                                        .appendQueryParameter("client_email", prefs.getString("Email",null))
                                        .appendQueryParameter("client_mobile", prefs.getString("mobile",null))
                                        .appendQueryParameter("udf1",transactionId)
                                        .appendQueryParameter("udf2","1")
                                        .appendQueryParameter("udf3","1")
                                        .appendQueryParameter("redirect_url", "http://payments.example/upimessage.aspx");


                                Intent intent=new Intent(Intent.ACTION_VIEW,builder.build());
                                // NEW_TASK is required because the activity is started from the
                                // application context rather than from this Activity.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setPackage("com.android.chrome");
                                try {
                                    // If the named browser package cannot take the intent,
                                    // startActivity throws, and the catch clears the package so
                                    // any app able to view the URL is used.
                                    getApplicationContext().startActivity(intent);
                                } catch (Exception ex) {
                                    // Chrome not available, so let the system choose a browser
                                    intent.setPackage(null);
                                    getApplicationContext().startActivity(intent);
                                }
                            }
                            else
                                showDialog(message);
                        }
                    }
                    catch (Exception e)
                    {
                        showDialog(e.getMessage());
                    }
                    break;
            }
        }

    };
    /**
     * Runs the GET asynchronously; the result path goes through responseHandler, while onError
     * hides the progress dialog and reports the failure directly.
     */
    private void sendRequest(String url)
    {
        try
        {
            // The URL carries the user's credentials, so it is not logged
            System.out.println("output:.....");
            new HttpGetTask(Addmoney2.this, url, new ResponseListener() {
                @Override
                public void onResponse(String result) {
                    response =result;
                    responseHandler.sendEmptyMessage(1);

                }

                @Override
                public void onError() {
                    progressDialog.hide();
                    showDialog("Payment request failed, please try again");
                }
            }).execute();
        }
        catch (Exception ex)
        {
            // A failure to start the task is passed on as the exception text, so the handler's XML
            // parse of that text fails and its catch shows the parser's error.
            response=ex.getMessage();
            responseHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Finds the first descendant with the given tag and returns the value of its first child node,
     * or "" when the tag is empty. A tag that is missing makes item(0) null and the chained call
     * throws, which both handler cases catch.
     */
    private static String getElementText(String elementName, Element element) {
        NodeList nodeList = element.getElementsByTagName(elementName).item(0).getChildNodes();
        return nodeList.item(0) != null ? nodeList.item(0).getNodeValue() : "";
    }

    private void showDialog(String message){
        // The content frame serves only as the parent for layout params; inflate is given false,
        // so the dialog view is not attached to it.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tv=dialogView.findViewById(R.id.tvDialogText);
        tv.setText(message);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // The listener is attached after show(); it is read only when the button is tapped, so the
        // order does not matter.
        buttonOk.setOnClickListener(new View. OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.hide();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmoney2);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        prefs=getSharedPreferences("MyPrefs", MODE_PRIVATE);
        setTitle("Add Money 2");
        amountInput=findViewById(R.id.etAmount);
        upiInput=findViewById(R.id.etupi);
        addButton=findViewById(R.id.bttnAdd);
        mainRadio=findViewById(R.id.rbMain);
        RadioButton dmrRadio=findViewById(R.id.rbDMR);
        balanceGroup=findViewById(R.id.rgBalance);
        validateText=findViewById(R.id.tvValidate);
        adminText=findViewById(R.id.tvAdmintext);
        adminText.setText("to "+getString(R.string.app_name)+" admin");
        // Stores the checked button's label in balanceType; the request URL is built from
        // mainRadio.isChecked() instead.
        balanceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedRadioButton = findViewById(checkedId);
                if (selectedRadioButton.getText().equals("Main")) {
                    balanceType="Main";
                } else if (selectedRadioButton.getText().equals("DMR")) {
                    balanceType="DMR";
                }
            }
        });
        String MinRet=prefs.getString("MinRet",null);
        String MaxRet=prefs.getString("MaxRet",null);
        String MinDist=prefs.getString("MinDist",null);
        String MaxDist=prefs.getString("MaxDist",null);
        String MinSd=prefs.getString("MinSd",null);
        String MaxSd=prefs.getString("MaxSd",null);
        String MinAPIUser=prefs.getString("MinAPIUser",null);
        String MaxAPIUser=prefs.getString("MaxAPIUser",null);
        String MinUser=prefs.getString("MinUser",null);
        String MaxUser=prefs.getString("MaxUser",null);
        // Requires Usertype to be set and the matching Min/Max strings to hold integers; otherwise
        // getString returns null and equalsIgnoreCase or parseInt throws. Example: Usertype
        // "retailer" with MinRet "100" and MaxRet "5000" gives a range of 100 to 5000, because the
        // match ignores case.
        if(prefs.getString("Usertype",null).equalsIgnoreCase("Distributor"))
        {
            minAmount=Integer.parseInt(MinDist);
            maxAmount=Integer.parseInt(MaxDist);

        }
        else if(prefs.getString("Usertype",null).equalsIgnoreCase("Super Distributor"))
        {
            minAmount=Integer.parseInt(MinSd);
            maxAmount=Integer.parseInt(MaxSd);
        }
        else if(prefs.getString("Usertype",null).equalsIgnoreCase("Retailer"))
        {
            minAmount=Integer.parseInt(MinRet);
            maxAmount=Integer.parseInt(MaxRet);
        }
        else if(prefs.getString("Usertype",null).equalsIgnoreCase("API User"))
        {
            minAmount=Integer.parseInt(MinAPIUser);
            maxAmount=Integer.parseInt(MaxAPIUser);
        }
        else if(prefs.getString("Usertype",null).equalsIgnoreCase("User"))
        {
            minAmount=Integer.parseInt(MinUser);
            maxAmount=Integer.parseInt(MaxUser);
        }
        adminText=findViewById(R.id.tvAdmintext);
        adminText.setText("to "+getString(R.string.app_name)+" admin");

        amountInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // Empty text is skipped so parseInt never sees "". Example: with limits 100 and
                // 5000, typing "50" shows "Amount value must be between ₹ 100 to ₹ 5000" and sets
                // amountValid to false, while "500" hides the message and sets it to true.
                if (editable.toString().length() > 0) {
                    if (Integer.parseInt(editable.toString()) >= minAmount && Integer.parseInt(editable.toString())<=maxAmount) {
                        amountValid = true;
                        validateText.setVisibility(View.GONE);
                        return;
                    }
                    amountValid = false;
                    validateText.setVisibility(View.VISIBLE);
                    validateText.setText("Amount value must be between ₹ "+minAmount+" to ₹ "+maxAmount);
                }
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(amountInput.getText().toString().equals(""))
                {
                    amountInput.requestFocus();
                    showDialog("Please enter amount");
                }
                else if(Integer.parseInt(amountInput.getText().toString())>=minAmount && Integer.parseInt(amountInput.getText().toString())<=maxAmount)
                {
                    if(!amountValid)
                    {
                        amountInput.requestFocus();
                        showDialog("Please enter valid amount");
                    }
                    else if(upiInput.getText().toString().equals(""))
                    {
                        upiInput.requestFocus();
                        showDialog("Please enter upi");
                    }
                    else {
                        // progressDialog is assigned only here, and the handler and onError call
                        // hide() on it, so they rely on a request having been started through this
                        // click.
                        progressDialog= ProgressDialogHelper.getInstance();
                        progressDialog.show(Addmoney2.this,getString(R.string.app_name),false);
                        // The URL is built and sendRequest is called on a new thread, so the
                        // encoding and HttpGetTask setup happen off the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // Username and Password are URL-encoded as UTF-8, while the
                                    // amount goes in as typed; bankid is 0, mode is UPI, android
                                    // is 1, and balancetype is "Main" when mainRadio is checked
                                    // and "DMR" otherwise.
                                    String strURL = ApiConfig.baseUrl + "updatepayment.aspx?UserName=" + URLEncoder.encode(prefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(prefs.getString("Password", null), "UTF-8") + "&bankid=" + 0 + "&mode=UPI&balancetype=" + (mainRadio.isChecked()?"Main":"DMR") + "&android=1&amount=" + amountInput.getText().toString() + "&message=";

                                    sendRequest(strURL);

                                } catch (Exception e) {
                                    // An exception here, such as a null Username or Password
                                    // preference, is only printed, so no request is sent and the
                                    // progress dialog stays open.
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
                else {
                    amountInput.requestFocus();
                    showDialog("Please enter valid amount");
                }
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item is the Up arrow enabled in onCreate; it closes this screen instead of
            // going to a parent activity.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
