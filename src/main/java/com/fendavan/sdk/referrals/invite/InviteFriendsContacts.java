/*
 * Shows a full-screen dialog that lists device contacts with a phone number, lets the user tick
 * some, and opens an SMS app addressed to them with a referral message. onCreateView fills the
 * list through setAdapterToFriendList when READ_CONTACTS is held; otherwise it asks for the
 * permission, and onRequestPermissionsResult repeats the same setup. The invite button passes the
 * adapter's set of selected contact ids to sendSms and then dismisses the dialog. sendSms gathers
 * every phone number of those contacts and requests a referral link. Only when that request
 * succeeds does it start the SMS activity through the static context, with the scheme's smsText,
 * the user's referral code and the link as the body.
 */
package com.fendavan.sdk.referrals.invite;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.account.RokoAccount;
import com.fendavan.sdk.links.ResponseCreateLink;
import com.fendavan.sdk.links.RokoLinkType;
import com.fendavan.sdk.links.RokoLinks;
import com.fendavan.sdk.share.RokoShareChannelType;
import com.fendavan.sdk.tools.RokoTools;

import java.util.List;
import java.util.Set;

public class InviteFriendsContacts extends DialogFragment {
    /**
     * Resolver for both the contact list query and the phone number query, so it must be set
     * before setAdapterToFriendList or sendSms runs.
     */
    private ContentResolver cr;
    /**
     * These are static, so an instance built with the no-argument constructor still sees the
     * context and scheme from the last two-argument construction. cr is set again in onCreate.
     */
    static Context context;
    static InviteFriendsScheme scheme;

    private static List<InviteFriendsContactModel> contactList;

    private ListView friendsList;
    private View view;

    /**
     * Stores context and scheme in the static fields that the link callback in sendSms reads
     * later, and takes the resolver from the given context.
     */
    public InviteFriendsContacts(Context context, InviteFriendsScheme scheme) {
        InviteFriendsContacts.context = context;
        InviteFriendsContacts.scheme = scheme;

        cr = InviteFriendsContacts.context.getContentResolver();
    }

    public InviteFriendsContacts() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the dialog through the no-argument constructor, which sets no cr.
        cr = getActivity().getContentResolver();

        // Lollipop and later get the Material theme without an action bar, older versions the Holo
        // one, and STYLE_NO_FRAME drops the dialog frame in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar);
         else
            setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.invite_friends_layout, container, false);

        friendsList = (ListView) view.findViewById(R.id.invite_friends_list);

        // If the permission is already held, the list is filled at once. On API 23 and later it is
        // requested instead. Below API 23 without the permission, neither branch runs, so the list
        // stays empty and the invite button gets no listener.
        if (RokoTools.hasReadContactsPermission(context)) {
            setAdapterToFriendList(view, friendsList);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 1 is never checked, because onRequestPermissionsResult only tests the
            // permission again.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
        }

        return view;
    }

    /**
     * Lists contacts sorted by display name, hands the cursor to the adapter and wires the invite
     * button. The projection is null, so every column comes back, including the DISPLAY_NAME and
     * _ID that the adapter reads.
     */
    private void setAdapterToFriendList(View view, ListView listView) {
        // The bound argument "0" makes the selection read HAS_PHONE_NUMBER > 0.
        String selection = ContactsContract.Contacts.HAS_PHONE_NUMBER + " > ?";
        String[] selectionArgs = {"0"};

        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, selection, selectionArgs, ContactsContract.Contacts.DISPLAY_NAME);

        // The from and to arrays are empty because the adapter binds each row itself in getView
        // rather than through a column-to-view mapping.
        final InviteFriendsCursorAdapter adapter = new InviteFriendsCursorAdapter(context, cursor, new String[]{}, new int[]{}, 0);
        listView.setAdapter(adapter);

        view.findViewById(R.id.invite_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The adapter's live selection set is passed, so sendSms sees every contact ticked
                // up to this click.
                sendSms(adapter.getSelected());
                dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The result arrays are ignored and the permission is checked again, so a denial leaves
        // the list empty.
        if (RokoTools.hasReadContactsPermission(context)) {
            setAdapterToFriendList(view, friendsList);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Finds the phone rows of the chosen contact ids, collects their numbers into an smsto: URI,
     * then asks RokoLinks for a referral link on the SMS channel. The SMS app opens only inside
     * the success callback, and only when the result reports success.
     */
    final void sendSms(Set<String> idSet) {
        StringBuilder whereClause = new StringBuilder();

        // Writes one placeholder per id, separated by commas with no trailing comma: three ids
        // give "?,?,?", so the clause reads "in(?,?,?)".
        for (int i = 0; i < idSet.size(); i++) {
            if (i == idSet.size() - 1) {
                whereClause.append("?");
                break;
            }
            whereClause.append("?").append(",");

        }

        String whereStr = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " in(" + whereClause.toString() + ")";
        // The ids bind to the placeholders in the set's iteration order, which does not matter for
        // an in() match.
        Cursor c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, whereStr, idSet.toArray(new String[0]), null);


        // Produces "smsto:111;222;" with one entry per phone row, so a contact with two numbers
        // adds both.
        StringBuilder contactsInfo = new StringBuilder("smsto:");

        // The column index is looked up by name because the projection is null and the column's
        // position is not fixed.
        int phoneNumIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        while (c.moveToNext()) {
            contactsInfo.append(c.getString(phoneNumIndex)).append(";");
        }
        c.close();

        // Created here and captured by the callback, but used only on versions below KITKAT.
        final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);


        RokoLinks.createLinkWithName(null, RokoLinkType.REFERRAL, null, RokoShareChannelType.SMS,
                RokoAccount.getLoginUser(context).referralCode, null, new RokoLinks.CallbackCreateLink() {
                    @Override
                    public void success(ResponseCreateLink result) {
                        if (result.isSuccess()) {
                            String text = "";
                            // The message text is built only when a scheme with smsText exists. It
                            // is smsText, a space, then the referral code, e.g. "Join me ABC123".
                            // Otherwise the text stays empty.
                            if (InviteFriendsContacts.scheme != null &&
                                    InviteFriendsContacts.scheme.inviteMessage != null &&
                                    InviteFriendsContacts.scheme.inviteMessage.smsText != null) {
                                text = InviteFriendsContacts.scheme.inviteMessage.smsText + " " +
                                        RokoAccount.getLoginUser(InviteFriendsContacts.context).referralCode;
                            }

                            // The link goes on a new line, so with no smsText the body starts with
                            // a newline and holds only the link.
                            if (result.data != null)
                                text += "\n" + result.data.link;

                            // From API 19, ACTION_SENDTO goes to the default SMS app with the
                            // numbers in the smsto: URI. Earlier versions view that URI with the
                            // text as sms_body.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  {
                                String defaultApp = Telephony.Sms.getDefaultSmsPackage(InviteFriendsContacts.context);
                                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(contactsInfo.toString()));
                                // The same body goes under both sms_body and EXTRA_TEXT, so apps
                                // that read either key receive it.
                                sendIntent.putExtra("sms_body", text);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, text);

                                // With no default SMS app, any app handling smsto: may receive
                                // it.
                                if (defaultApp != null)
                                    sendIntent.setPackage(defaultApp);

                                InviteFriendsContacts.context.startActivity(sendIntent);
                            }
                            else {
                                smsIntent.putExtra("sms_body", text);
                                smsIntent.setData(Uri.parse(contactsInfo.toString()));
                                InviteFriendsContacts.context.startActivity(smsIntent);
                            }
                        }
                    }

                    @Override
                    public void failure(String errorMessage) {
                    }
                });
    }

}
