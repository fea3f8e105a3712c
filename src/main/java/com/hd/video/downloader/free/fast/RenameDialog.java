/*
 * Asks for a new base name for the file in the "path" argument; the old name's extension is
 * stripped from the field and kept apart. OK rejects an empty name or one already taken in the
 * same folder, otherwise calls renameTo. On success it casts the host activity to
 * FileOptions.Listener, so the host must implement that interface. Cancel does nothing.
 */
package com.hd.video.downloader.free.fast;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

/**
 * Renames one file in its folder, keeping its extension, then tells the host activity's
 * FileOptions.Listener.
 */
public class RenameDialog extends DialogFragment {

    public static RenameDialog newInstance(String path) {
        RenameDialog dialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putString("path", path);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final File file = new File(getArguments().getString("path"));
        final String name = file.getName();
        // Only a dot after the first character starts an extension: "clip.mp4" gives ".mp4" and
        // base "clip", while ".nomedia" keeps its whole name with no extension.
        final String extension = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : "";
        final EditText nameEdit = new EditText(getActivity());
        nameEdit.setText(name.substring(0, name.length() - extension.length()));

        return new AlertDialog.Builder(getActivity())
                .setTitle("Rename")
                .setView(nameEdit)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String newName = nameEdit.getText().toString().trim();
                        // The old extension is reattached, so entering "cat" for "clip.mp4"
                        // targets "cat.mp4" in the same parent folder.
                        File target = new File(file.getParentFile(), newName + extension);
                        // Empty is checked first, since an empty name would otherwise name the
                        // file by its extension alone.
                        if (newName.isEmpty()) {
                            Toast.makeText(getActivity(), "Please enter a name.", Toast.LENGTH_SHORT).show();
                        } else if (target.exists()) {
                            Toast.makeText(getActivity(), "A file with this name already exists.", Toast.LENGTH_SHORT).show();
                        } else if (file.renameTo(target)) {
                            ((FileOptions.Listener) getActivity()).onFilesChanged();
                        } else {
                            Toast.makeText(getActivity(), "Sorry, the file can't be renamed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
