/*
 * Binds the contacts cursor to rows that each hold a checkbox and a name, and remembers which
 * contact ids the user has ticked. getView moves the shared cursor to the requested row and reads
 * the name and _ID through column indexes found once in the constructor. It then checks the box if
 * that id is in the set. Clicking either the checkbox or the whole row toggles the id in
 * selectedIds, and getSelected hands that set to the dialog.
 */
package com.fendavan.sdk.referrals.invite;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.fendavan.sdk.R;

import java.util.HashSet;
import java.util.Set;

class InviteFriendsCursorAdapter extends SimpleCursorAdapter {
    private Context context;
    private int nameId;
    private int contactIdId;

    class ViewHolder {
        CheckBox friendSelected;
        TextView friendInfo;
    }

    /**
     * Keyed by contact _ID strings, not by position or view, so ticks survive row recycling, and
     * an id is held at most once.
     */
    Set<String> selectedIds = new HashSet<>();

    public InviteFriendsCursorAdapter(Context context, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, R.layout.invite_friends_item_view, cursor, from, to, flags);

        this.context = context;
        // The indexes are found only once, so the cursor must carry DISPLAY_NAME and _ID;
        // getColumnIndex returns -1 for a missing column.
        nameId = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        contactIdId = cursor.getColumnIndex(ContactsContract.Contacts._ID);

        cursor.moveToFirst();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // newView inflates the item layout given to the super constructor. Binding happens
            // below in this method, not in bindView.
            convertView = newView(context, this.getCursor(), parent);
            holder = new ViewHolder();
            holder.friendSelected = (CheckBox) convertView.findViewById(R.id.friend_selected);
            holder.friendInfo = (TextView) convertView.findViewById(R.id.friend_info);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every row shares one cursor, so it must be moved to this position before any read.
        this.getCursor().moveToPosition(position);

        holder.friendInfo.setText(String.format("%s", this.getCursor().getString(nameId)));

        final String contactId = this.getCursor().getString(contactIdId);
        // Setting the state on every bind clears a check a recycled row kept from the contact it
        // showed before.
        holder.friendSelected.setChecked(selectedIds.contains(contactId));

        // The listener is replaced on each bind, so a click toggles the contact the row shows now,
        // captured as contactId.
        holder.friendSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIds.contains(contactId)) {
                    selectedIds.remove(contactId);
                    holder.friendSelected.setChecked(false);
                } else {
                    selectedIds.add(contactId);
                    holder.friendSelected.setChecked(true);
                }
            }
        });

        // Row clicks run the same toggle as the checkbox, so tapping the name also selects or
        // deselects the contact.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedIds.contains(contactId)) {
                    selectedIds.remove(contactId);
                    holder.friendSelected.setChecked(false);
                } else {
                    selectedIds.add(contactId);
                    holder.friendSelected.setChecked(true);
                }
            }
        });

        return convertView;
    }

    /**
     * Returns the field itself, so later toggles change the set a caller already holds.
     */
    public Set<String> getSelected() {
        return selectedIds;
    }
}
