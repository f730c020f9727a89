/*
 * newInstance packs the members, group name and group id into the fragment arguments, which the
 * framework keeps when it recreates the dialog. onCreateDialog turns each member number into a
 * contact name when the dialog is built and shows them as a plain list titled with the group name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.ContactUtil;

/** Lists a group's members by contact name, or by number for those with none. */
public final class GroupMembersDialog extends DialogFragment {

    static GroupMembersDialog newInstance(String[] members, String groupName, String groupId) {
        GroupMembersDialog dialog = new GroupMembersDialog();
        Bundle args = new Bundle();
        args.putStringArray("members", members);
        args.putString("groupname", groupName);
        args.putString("groupid", groupId);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] members = getArguments().getStringArray("members");
        // names runs parallel to members: names[i] is the label for members[i].
        String[] names = new String[members.length];
        for (int i = 0; i < members.length; i++) {
            String name = ContactUtil.getContactName(getActivity(), members[i]);
            // A number with no contact, or with an empty name, is shown as itself; an unknown 555
            // stays 555.
            names[i] = name == null || name.length() == 0 ? members[i] : name;
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("groupname"))
                .setItems(names, null)
                .create();
    }
}
