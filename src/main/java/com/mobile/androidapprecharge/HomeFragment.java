/*
 * Builds the home screen shown inside the main activity: a scrolling news line, an image slider
 * with page dots, a grid of recharge and bill services, a six-tile extra grid and a menu grid
 * whose tiles depend on the user's role. Tiles launch other screens chosen by their label text. On
 * view creation it first shows values cached in the "MyPrefs" preferences. fetchHomeData then
 * re-sends the stored credentials to the login endpoint, and processResponse parses the XML reply
 * and writes fresh values back to those same preferences. The response handler redraws the
 * activity's balance view, drawer header and news from them and calls loadSliders, whose Timer
 * drives SliderTask until onDestroyView cancels it; a non-Success reply wipes the preferences and
 * opens the login screen instead.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.mobile.onlinepay2.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Uses the framework android.app.Fragment. onCreateView, the network callback and the slider timer
 * share state only through the fields below, so they must be assigned before the callback or timer
 * can read them.
 */
public class HomeFragment extends Fragment {

    ViewPager viewPager;
    /**
     * One entry per slider element. It starts with a single null slot and is replaced by
     * loadSliders; SliderTask reads its length to know where to wrap.
     */
    String[] sliderImages = new String[1];
    LinearLayout dotsLayout;
    /**
     * Backed by the "MyPrefs" file. It is both the cache read at startup and the store
     * processResponse writes into, so the two must keep the same key names.
     */
    SharedPreferences prefs;
    TextView balanceView;
    TextView nameView;
    TextView subtitleView;
    TextView newsView;
    /**
     * Labels and icons for this grid are paired by index, so serviceNames and serviceIcons must
     * keep the same length and order.
     */
    MyGridView servicesGrid;
    MyGridView moreGrid;
    String[] serviceNames;
    int[] serviceIcons;
    /**
     * Initial six-entry menu for the gvMore grid. onCreateView later points this field at a
     * role-specific array, and the third grid and its click handler use that array.
     */
    String[] moreNames = {"AEPS", "Pan Card", "Bus", "Send Money", "Flight", "Hotel"};
    int[] moreIcons = {R.drawable.aeps, R.drawable.pancard, R.drawable.bus, R.drawable.dmr, R.drawable.flight, R.drawable.hotel};
    /**
     * Index i is the dot for slider page i; loadSliders rebuilds the array on every run.
     */
    private ImageView[] dotViews;
    private int dotCount;
    private ProgressBar progressBar;
    /**
     * -1 until loadSliders has parsed the reply; after that it holds the number of slider elements
     * found, which may be zero.
     */
    int sliderCount = -1;
    View rootView;
    /**
     * Created only when at least one slider exists, so it stays null otherwise; onDestroyView
     * checks for that.
     */
    Timer timer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        rootView = inflater.inflate(R.layout.home_fragment, container, false);

        prefs = getActivity().getSharedPreferences(
                "MyPrefs", Context.MODE_PRIVATE);

        viewPager = rootView.findViewById(R.id.viewPager);
        dotsLayout = rootView.findViewById(R.id.SliderDots);
        // The balance view and the navigation drawer belong to the activity's layout, not this
        // fragment's, so they are looked up through getActivity().
        balanceView = getActivity().findViewById(R.id.tvBalance);
        NavigationView navigation = getActivity().findViewById(R.id.nav_view);
        // Index 0 is the drawer's first header view, which holds the name and subtitle rows filled
        // after the response.
        View headerView = navigation.getHeaderView(0);
        nameView = headerView.findViewById(R.id.tvName);
        subtitleView = headerView.findViewById(R.id.tvSubtitle);

        // Requires "EnableGateway" to be stored already: if the key is absent, getString returns
        // null and equalsIgnoreCase throws NullPointerException. Both branches build the same nine
        // labels and icons.
        if (prefs.getString("EnableGateway", null).equalsIgnoreCase("yes")) {
            serviceNames = new String[]{"Prepaid", "DTH", "Postpaid", "Electricity", "DTH Connection",
                    "Landline", "Gas", "Insurance", "Recharge History"};
            serviceIcons = new int[]{R.drawable.prepaid, R.drawable.dth, R.drawable.postpaid,
                    R.drawable.electricity, R.drawable.dthconn, R.drawable.landline2,
                    R.drawable.gas, R.drawable.insurance, R.drawable.rechargetrans};
        } else {
            serviceNames = new String[]{"Prepaid", "DTH", "Postpaid",
                    "Electricity", "DTH Connection", "Landline", "Gas",
                    "Insurance", "Recharge History"};

            serviceIcons = new int[]{R.drawable.prepaid, R.drawable.dth, R.drawable.postpaid,
                    R.drawable.electricity, R.drawable.dthconn, R.drawable.landline2,
                    R.drawable.gas, R.drawable.insurance, R.drawable.rechargetrans};
        }
        newsView = rootView.findViewById(R.id.tvNews);
        // The stored colour goes through Color.parseColor, which accepts forms such as "#RRGGBB"
        // and throws IllegalArgumentException for anything it cannot read. Nothing here catches
        // that exception.
        if (!TextUtils.isEmpty(prefs.getString("color", null))) {
            newsView.setTextColor(Color.parseColor(prefs.getString("color", null)));
        }
        // Shows the news cached from an earlier session; the response handler replaces it once
        // fresh data arrives.
        newsView.setText(prefs.getString("news", null));
        // Selecting the view is what lets a TextView scroll as a marquee, if its layout sets
        // marquee ellipsizing.
        newsView.setSelected(true);
        MenuAdapter adapter = new MenuAdapter(getActivity(), serviceNames, serviceIcons);
        servicesGrid = rootView.findViewById(R.id.grid_view_image_text);
        servicesGrid.setAdapter(adapter);
        // Dispatches on the tile's label, not its position, so reordering serviceNames needs no
        // change here. For example, tapping "Prepaid" opens SelectOperator with rechargetype
        // "Mobile", and "Recharge History" opens Rechargehistory.
        servicesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i;
                if (serviceNames[position].equals("Prepaid")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Mobile");
                } else if (serviceNames[position].equals("DTH")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "DTH");
                } else if (serviceNames[position].equals("Data Card")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Data Card");
                } else if (serviceNames[position].equals("Postpaid")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Postpaid");
                } else if (serviceNames[position].equals("Add Money")) {
                    i = new Intent(getActivity(), Addmoney.class);
                    i.putExtra("rechargetype", "Add Money");
                } else if (serviceNames[position].equals("Electricity")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Electricity");
                } else if (serviceNames[position].equals("Gas")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Gas");
                } else if (serviceNames[position].equals("Insurance")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Insurance");
                } else if (serviceNames[position].equals("Recharge History")) {
                    i = new Intent(getActivity(), Rechargehistory.class);
                    i.putExtra("rechargetype", "Postpaid");
                } else if (serviceNames[position].equals("DTH Connection")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "DTH Connection");
                } else if (serviceNames[position].equals("Send Money")) {
                    i = new Intent(getActivity(), SendMoney.class);
                    i.putExtra("rechargetype", "Insurance");
                } else if (serviceNames[position].equals("Landline")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Landline");
                } else if (serviceNames[position].equals("JIO Phone Booking")) {
                    i = new Intent(getActivity(), JioPhoneBooking.class);
                    i.putExtra("rechargetype", "JIO Phone Booking");
                } else if (serviceNames[position].equals("Recharge History")) {
                    i = new Intent(getActivity(), Rechargehistory.class);
                    i.putExtra("rechargetype", "JIO Phone Booking");
                } else if (serviceNames[position].equals("AEPS")) {
                    i = new Intent(getActivity(), AEPS.class);
                    i.putExtra("rechargetype", "JIO Phone Booking");
                } else {
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                    return;
                }
                // Every screen launched from these grids uses request code 2000.
                startActivityForResult(i, 2000);
            }
        });


        // Built from the initial six-entry moreNames, because the role-based reassignment further
        // down has not run yet.
        MenuAdapter moreAdapter = new MenuAdapter(getActivity(), moreNames, moreIcons);
        moreGrid = rootView.findViewById(R.id.gvMore);
        moreGrid.setAdapter(moreAdapter);
        moreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the label back from the adapter instead of the field. This cast needs
                // MenuAdapter.getItemAtPosition to return the label String, otherwise it throws
                // ClassCastException.
                String tileName = (String) parent.getItemAtPosition(position);
                Intent i;
                // Of the six tiles, only "AEPS" and "Send Money" match a branch. Tapping "Pan
                // Card", "Bus", "Flight" or "Hotel" reaches the final else and shows "Coming
                // soon".
                if (tileName.equals("Prepaid")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Mobile");
                } else if (tileName.equals("DTH")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "DTH");
                } else if (tileName.equals("Data Card")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Data Card");
                } else if (tileName.equals("Postpaid")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Postpaid");
                } else if (tileName.equals("Add Money")) {
                    i = new Intent(getActivity(), Addmoney.class);
                    i.putExtra("rechargetype", "Postpaid");
                } else if (tileName.equals("Electricity")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Electricity");
                } else if (tileName.equals("Gas")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Gas");
                } else if (tileName.equals("Insurance")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Insurance");
                } else if (tileName.equals("Recharge History")) {
                    i = new Intent(getActivity(), Rechargehistory.class);
                    i.putExtra("rechargetype", "Postpaid");
                } else if (tileName.equals("DTH Connection")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "DTH Connection");
                } else if (tileName.equals("Send Money")) {
                    i = new Intent(getActivity(), SendMoney.class);
                    i.putExtra("rechargetype", "Insurance");
                } else if (tileName.equals("Landline")) {
                    i = new Intent(getActivity(), SelectOperator.class);
                    i.putExtra("rechargetype", "Landline");
                } else if (tileName.equals("JIO Phone Booking")) {
                    i = new Intent(getActivity(), JioPhoneBooking.class);
                    i.putExtra("rechargetype", "JIO Phone Booking");
                } else if (tileName.equals("AEPS")) {
                    i = new Intent(getActivity(), AEPS.class);
                    i.putExtra("rechargetype", "JIO Phone Booking");
                } else {
                    Toast.makeText(getActivity(), "Coming soon", Toast.LENGTH_LONG).show();
                    return;
                }
                startActivityForResult(i, 2000);
            }
        });
        // Requires "Usertype" to be stored, since a null value throws at equals. Reassigning
        // moreNames here does not affect gvMore: its adapter already received the earlier array
        // reference. Menu sizes per role are 15 for Distributor and 16 for Super Distributor,
        // Administrator, Super Admin and Channel Partner.
        if (prefs.getString("Usertype", null).equals("Distributor")) {
            moreNames = new String[]{"Daily Report", "Add Money", "Add Money 2", "Add Users", "Credit & Debit", "Retailer List", "Commission", "Bank Details", "Recharge History", "DMR History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request", "Logout"};
            moreIcons = new int[]{R.drawable.dmr2, R.drawable.upi, R.drawable.upi, R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.downline, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.userpaymentreq, R.drawable.logout};
        } else if (prefs.getString("Usertype", null).equals("Super Distributor")) {
            moreNames = new String[]{"Daily Report", "Add Money", "Add Money 2", "Add Users", "Credit & Debit", "Distributor List", "Retailer List", "Commission", "Bank Details", "Recharge History", "DMR History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request", "Logout"};
            moreIcons = new int[]{R.drawable.dmr2, R.drawable.upi, R.drawable.upi, R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.downline, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.userpaymentreq, R.drawable.logout};
        } else if (prefs.getString("Usertype", null).equals("Administrator")) {
            moreNames = new String[]{"Daily Report", "Add Money", "Add Money 2", "Add Users", "Credit & Debit", "Distributor List", "Retailer List", "Commission", "Bank Details", "Recharge History", "DMR History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request", "Logout"};
            moreIcons = new int[]{R.drawable.dmr2, R.drawable.upi, R.drawable.upi, R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.downline, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.userpaymentreq, R.drawable.logout};
        } else if (prefs.getString("Usertype", null).equals("Super Admin")) {
            moreNames = new String[]{"Daily Report", "Add Money", "Add Money 2", "Add Users", "Credit & Debit", "Distributor List", "Retailer List", "Commission", "Bank Details", "Recharge History", "DMR History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request", "Logout"};
            moreIcons = new int[]{R.drawable.dmr2, R.drawable.upi, R.drawable.upi, R.drawable.adduser, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.downline, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.userpaymentreq, R.drawable.logout};
        } else if (prefs.getString("Usertype", null).equals("Channel Partner")) {
            moreNames = new String[]{"Add Users", "Add Money", "Add Money 2", "Credit & Debit", "SD List", "Distributor List", "Retailer List", "Commission", "Bank Details", "Recharge History", "DMR History", "Downline Transactions", "Account Report", "Payment Request", "User Payment Request", "Logout"};
            moreIcons = new int[]{R.drawable.adduser, R.drawable.upi, R.drawable.upi, R.drawable.credit, R.drawable.dislist, R.drawable.dislist, R.drawable.dislist, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.downline, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.userpaymentreq, R.drawable.logout};
        } else if (prefs.getString("Usertype", null).equals("Retailer") || prefs.getString("Usertype", null).equals("User") || prefs.getString("Usertype", null).equals("API User")) {
            moreNames = new String[]{"Daily Report", "Add Money", "Add Money 2", "Commission", "Bank Details", "Recharge History", "DMR History", "Account Report", "Payment Request", "Logout"};
            moreIcons = new int[]{R.drawable.dmr2, R.drawable.upi, R.drawable.upi, R.drawable.comm, R.drawable.bankdetails, R.drawable.rechargetrans, R.drawable.dmrtrans, R.drawable.accountfills, R.drawable.paymentreq, R.drawable.logout};
        }


        // The names and icons arrays come from the same branch, so they line up by index.
        MenuAdapter menuAdapter = new MenuAdapter(getActivity(), moreNames, moreIcons);
        GridView menuGrid = rootView.findViewById(R.id.grid_view_image_text2);
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i;
                // Reads the moreNames field at click time; nothing reassigns it after menuAdapter
                // is built, so positions match the shown tiles. There is no final else, so an
                // unmatched label such as "AEPS" from the fallback array does nothing when tapped.
                if (moreNames[position].equals("Recharge History")) {
                    i = new Intent(getActivity(), Rechargehistory.class);
                    startActivity(i);
                } else if (moreNames[position].equals("Add Money")) {
                    i = new Intent(getActivity(), Addmoney.class);
                    startActivity(i);
                } else if (moreNames[position].equals("Add Money 2")) {
                    i = new Intent(getActivity(), Addmoney2.class);
                    startActivity(i);
                } else if (moreNames[position].equals("Daily Report")) {
                    i = new Intent(getActivity(), Acstmt.class);
                    startActivity(i);
                } else if (moreNames[position].equals("DMR History")) {
                    i = new Intent(getActivity(), Dmrhistory.class);
                    startActivity(i);
                } else if (moreNames[position].equals("Add Users")) {
                    i = new Intent(getActivity(), Adduser.class);
                    startActivity(i);
                } else if (moreNames[position].equals("SD List")) {
                    i = new Intent(getActivity(), SDList.class);
                    startActivity(i);
                } else if (moreNames[position].equals("Credit & Debit")) {
                    i = new Intent(getActivity(), CreditBalance.class);
                    startActivity(i);
                } else if (moreNames[position].equals("Commission")) {
                    // "Commission", "Payment Request" and "Bank Details" pass rechargetype "DTH"
                    // and use request code 2000. Most other tiles use plain startActivity.
                    i = new Intent(getActivity(), Comm.class);
                    i.putExtra("rechargetype", "DTH");
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("Payment Request")) {
                    i = new Intent(getActivity(), Paymentreq.class);
                    i.putExtra("rechargetype", "DTH");
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("Payment Request")) {
                    i = new Intent(getActivity(), SDList.class);
                    i.putExtra("rechargetype", "DTH");
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("Bank Details")) {
                    i = new Intent(getActivity(), Bankdetails.class);
                    i.putExtra("rechargetype", "DTH");
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("Retailer List")) {
                    i = new Intent(getActivity(), RetailerList.class);
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("Distributor List")) {
                    i = new Intent(getActivity(), DistributorList.class);
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("SD List")) {
                    i = new Intent(getActivity(), SDList.class);
                    startActivity(i);
                } else if (moreNames[position].equals("Downline Transactions")) {
                    i = new Intent(getActivity(), DownlineReport.class);
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("Account Report")) {
                    i = new Intent(getActivity(), AccountReport.class);
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("Add bank details")) {
                    i = new Intent(getActivity(), AddBankDetails.class);
                    startActivity(i);
                } else if (moreNames[position].equals("Add bank")) {
                    i = new Intent(getActivity(), AddBank.class);
                    startActivity(i);
                } else if (moreNames[position].equals("Bank list")) {
                    i = new Intent(getActivity(), BankList.class);
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("Bank details list")) {
                    i = new Intent(getActivity(), BankDetalisList.class);
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("User Payment Request")) {
                    i = new Intent(getActivity(), UserPaymentRequest.class);
                    startActivityForResult(i, 2000);
                } else if (moreNames[position].equals("Logout")) {
                    // Builds a confirmation dialog from the logout layout. Only its two button
                    // views are wired.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getActivity().getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.logout, null);
                    ImageView imgLogo = dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = dialogView.findViewById(R.id.tvMobile);
                    // Back presses and outside touches cannot close the dialog, so the user must
                    // press one of the two buttons.
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    TextView bttnCancel = dialogView.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = dialogView.findViewById(R.id.bttnSubmit);
                    // Held in a final local so both button listeners can close the same dialog.
                    final AlertDialog dialog = builder.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // Clears every key in "MyPrefs", including the stored username and
                            // password. commit writes synchronously, so the values are gone before
                            // Login starts.
                            getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();
                            Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(getActivity(), Login.class);
                            startActivityForResult(i, 2000);
                        }
                    });
                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closes the dialog without touching the preferences.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                }
            }
        });

        // Must be looked up before fetchHomeData, which shows this bar and whose response handler
        // hides it.
        progressBar = rootView.findViewById(R.id.progressBar);

        // Called last, so every view field the response handler touches is already assigned.
        fetchHomeData();

        return rootView;
    }

    /**
     * Rebuilds the slider from the cached login reply. It fills sliderImages, then either shows
     * the pager with one dot per image plus an auto-advance timer, or hides both when there are no
     * images.
     */
    private void loadSliders() {
        try {
            XmlParser parser = new XmlParser();
            // "images" holds the entire login reply, stored by processResponse, so the slider
            // elements come from that reply.
            String xml = prefs.getString("images", null);
            Document doc = parser.parse(xml);
            NodeList nl = doc.getElementsByTagName("slider");
            sliderCount = nl.getLength();
            sliderImages = new String[sliderCount];
            for (int temp = 0; temp < nl.getLength(); temp++) {

                Element e = (Element) nl.item(temp);
                // Stores the sliderimage child's value unchanged; SliderAdapter receives it as-is.
                String img = parser.getValue(e, "sliderimage");
                sliderImages[temp] = img;
            }

            System.out.println("slidercount: " + sliderCount);
            if (sliderCount > 0) {
                viewPager.setVisibility(View.VISIBLE);
                dotsLayout.setVisibility(View.VISIBLE);

                // Removes dots left by an earlier run so they are not appended twice.
                if (dotsLayout.getChildCount() > 0) {
                    dotsLayout.removeAllViews();
                }

                SliderAdapter adapter = new SliderAdapter(getActivity(), sliderImages);
                viewPager.setAdapter(adapter);

                // Equals sliderCount, so the dots and the adapter come from the same count.
                dotCount = nl.getLength();
                dotViews = new ImageView[dotCount];

                for (int i = 0; i < dotCount; i++) {

                    dotViews[i] = new ImageView(getActivity());
                    dotViews[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so the gap between dots is 16 px regardless of
                    // screen density.
                    params.setMargins(8, 0, 8, 0);

                    dotsLayout.addView(dotViews[i], params);

                }

                // Index 0 exists because this branch requires at least one slider. It marks the
                // first page, where the pager starts.
                dotViews[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Resets every dot before highlighting the selected one. This assumes the
                        // adapter has exactly one page per dot, or position would fall outside
                        // dotViews.
                        for (int i = 0; i < dotCount; i++) {
                            dotViews[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                        }

                        dotViews[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // First advance after 4000 ms, then every 6000 ms: at 4 s, 10 s, 16 s and so on.
                // At fixed rate, a delayed run is followed by catch-up runs.
                timer = new Timer();
                timer.scheduleAtFixedRate(new SliderTask(), 4000, 6000);
            } else {
                viewPager.setVisibility(View.GONE);
                dotsLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any parse or view failure is printed, and the slider stays as it was.
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // timer is null when no slider was ever shown. Cancelling it stops SliderTask from
        // touching the pager after the view is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    // Moves the slider to the next image, wrapping back to the first one.
    private class SliderTask extends TimerTask {
        @Override
        public void run() {

            // Runs on the Timer's background thread. Ticks are skipped while the fragment is not
            // visible, for example when it is hidden or detached.
            if (!isVisible()) return;

            // ViewPager may only be changed on the main thread, so the page change is posted
            // there.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // With 3 images the pages go 0 to 1, 1 to 2, then 2 back to 0.
                    if (viewPager.getCurrentItem() < sliderImages.length - 1) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                }
            });

        }
    }

    /**
     * Returns the text of the first tagName element under element. For example,
     * <balance>120.50</balance> gives "120.50", and an empty <news/> gives "". If tagName is
     * absent, list.item(0) is null and e.getChildNodes() throws NullPointerException.
     */
    private static String getTagText(String tagName, Element element) {
        NodeList list = element.getElementsByTagName(tagName);

        Element e = (Element) list.item(0);

        NodeList subList = e.getChildNodes();

        // Only the first child is read, which holds the whole text because processResponse
        // normalizes the document first.
        if (subList.item(0) != null) {
            return subList.item(0).getNodeValue();
        } else {
            return "";
        }
    }

    /**
     * Parses the login reply and, on "Success", copies its fields into the preferences. Any other
     * status logs the user out. All exceptions are printed and swallowed, so a malformed reply
     * changes nothing.
     */
    private void processResponse(String res) {
        try {
            System.out.println(res);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();

                // getBytes uses the platform default charset, which is UTF-8 on Android.
                Document document = builder.parse(new InputSource(new ByteArrayInputStream(res.getBytes())));
                // Normalizing merges adjacent text nodes, so each element's value sits in a single
                // first child for getTagText.
                document.getDocumentElement().normalize();

                NodeList data = document.getElementsByTagName("data");
                // Only the first data element is used; a reply without one leaves the preferences
                // untouched.
                if (data.getLength() > 0) {
                    Element e = (Element) data.item(0);
                    String status = getTagText("status", e);
                    String msg = getTagText("message", e);
                    // Exact, case-sensitive match: "success" would take the logout branch.
                    if (status.equals("Success")) {
                        String askotp = getTagText("askotp", e);
                        // On the OTP path the activity is finished, but execution does not return.
                        // The fields below are still read and stored.
                        if (askotp.equals("yes")) {
                            String otp = getTagText("otp", e);
                            Intent i = new Intent(getActivity(), OtpClass.class);
                            i.putExtra("otp", otp);
                            // Passes the whole raw reply as bytes, together with the stored
                            // credentials.
                            i.putExtra("responseMobile", res.getBytes());
                            i.putExtra("Remember", prefs.getString("Remember", null));
                            i.putExtra("Username", prefs.getString("Username", null));
                            i.putExtra("Password", prefs.getString("Password", null));

                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            startActivity(i);

                            getActivity().finish();

                        }
                        // Every tag read from here on must be present. A missing one makes
                        // getTagText throw before commit, so none of these values are stored.
                        String balance = getTagText("balance", e);
                        String balance2 = getTagText("balance2", e);
                        String usertype = getTagText("usertype", e);
                        String email = getTagText("email", e);
                        String name = getTagText("name", e);
                        String fail = getTagText("f", e);
                        String success = getTagText("s", e);
                        String pending = getTagText("p", e);
                        String refund = getTagText("r", e);
                        String color = getTagText("color", e);
                        String news = getTagText("news", e);
                        String enableGateway = getTagText("EnableGateway", e);

                        String MinRet = getTagText("MinRet", e);
                        String MaxRet = getTagText("MaxRet", e);
                        String MinDist = getTagText("MinDist", e);
                        String MinSd = getTagText("MinSd", e);
                        String MaxDist = getTagText("MaxDist", e);
                        String MaxSd = getTagText("MaxSd", e);
                        String MinApi = getTagText("MinAPIUser", e);
                        String MaxApi = getTagText("MaxAPIUser", e);
                        String MinUser = getTagText("MinUser", e);
                        String MaxUser = getTagText("MaxUser", e);
                        String mobile = getTagText("mobile", e);

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fail", fail);
                        editor.putString("success", success);
                        editor.putString("pending", pending);
                        editor.putString("refund", refund);
                        editor.putString("color", color);
                        editor.putString("news", news);
                        // Stores the entire reply, not one field; loadSliders later parses its
                        // slider elements from this value.
                        editor.putString("images", res);
                        // The EnableGateway and Usertype values stored here are the ones
                        // onCreateView branches on the next time the view is created.
                        editor.putString("EnableGateway", enableGateway);

                        editor.putString("MinRet", MinRet);
                        editor.putString("MaxRet", MaxRet);
                        editor.putString("MinDist", MinDist);
                        editor.putString("MaxDist", MaxDist);
                        editor.putString("MinSd", MinSd);
                        editor.putString("MaxSd", MaxSd);
                        editor.putString("MinAPIUser", MinApi);
                        editor.putString("MaxAPIUser", MaxApi);
                        editor.putString("MinUser", MinUser);
                        editor.putString("MaxUser", MaxUser);
                        editor.putString("mobile", mobile);
                        editor.putString("Balance", balance);
                        editor.putString("Balance2", balance2);
                        editor.putString("Name", name);
                        editor.putString("Email", email);
                        editor.putString("Usertype", usertype);
                        // commit writes synchronously, so the reads in onResponse right after
                        // processResponse see these values.
                        editor.commit();

                    } else {
                        // Any status other than "Success" wipes all stored values, including
                        // credentials, and opens Login. After that the "Balance" key is gone, so
                        // onResponse shows its failure toast.
                        getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();

                        Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getActivity(), Login.class);
                        startActivityForResult(intent, 2000);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-authenticates with the stored credentials to refresh balance, profile, limits, news and
     * sliders, then redraws from the preferences.
     */
    private void fetchHomeData() {
        try {
            // If either value is null, URLEncoder.encode throws NullPointerException. It is caught
            // below, so no request is sent and the progress bar is never shown.
            String username = prefs.getString("Username", null);
            String password = prefs.getString("Password", null);
            // The device's ANDROID_ID is appended without encoding, and the boolean is
            // concatenated as the text "false".
            String url = ApiConfig.baseUrl + "login.aspx?UserName=" + URLEncoder.encode(username, "UTF-8") + "&Password=" + URLEncoder.encode(password, "UTF-8") + "&SerialNo=" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=" + false;
            HttpGetTask task = new HttpGetTask(getActivity(), url, new ResponseListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResponse(String result) {
                    // Runs first, so the reads below see the values this reply stored.
                    processResponse(result);

                    // True whenever this reply or an earlier one stored "Balance". If this reply
                    // fails to parse, the previously cached values are shown again.
                    if (prefs.contains("Balance")) {
                        // With Balance "150" and Balance2 "20", this shows a bold "MAIN" line with
                        // "₹ 150" in white and a "DMR" line with "₹ 20" below it.
                        balanceView.setText(Html.fromHtml("<b>MAIN</b>: <font color='#ffffff'>\u20B9 " + prefs.getString("Balance", null) + "</font><br/>" + "<b>DMR</b>: <font color='#ffffff'>\u20B9 " + prefs.getString("Balance2", null) + "</font>"));
                        nameView.setText(prefs.getString("Name", null));
                        subtitleView.setText(prefs.getString("Email", null));
                        if (!TextUtils.isEmpty(prefs.getString("color", null))) {
                            newsView.setTextColor(Color.parseColor(prefs.getString("color", null)));
                        }
                        newsView.setText(prefs.getString("news", null));
                        newsView.setSelected(true);
                        // Sliders are rebuilt only on this path, after the preferences hold the
                        // new reply.
                        loadSliders();
                    } else {
                        Toast.makeText(getActivity(), "Failed to fetch data!", Toast.LENGTH_SHORT).show();
                    }
                    // Hidden in both branches, so the bar never stays visible after a response.
                    progressBar.setVisibility(View.GONE);
                }
            });
            task.execute();
            // Shown after execute is called.
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
