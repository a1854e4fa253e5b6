/*
 * Shows a dialog with a single-line text field, filled with a default value. The entered text goes
 * to the listener when the user presses save or triggers the keyboard's editor action. Cancel
 * closes the dialog without calling the listener.
 */
package at.nullptr.dlnachannels;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

public class TextInputDialog {

    private Context context;

    public TextInputDialog(Context context) {
        this.context = context;
    }

    public void show(String defaultText, OnTextSubmitListener listener) {
        final EditText editText = new EditText(context);
        editText.setSingleLine();
        editText.setText(defaultText);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(editText)
                .setPositiveButton(R.string.save, (dialogInterface, which) -> listener.onSubmit(editText.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();

        // Set after show because it needs the dialog. Any editor action counts, and because no
        // button closes the dialog on this path, it is dismissed by hand before the text is
        // submitted.
        editText.setOnEditorActionListener((textView, actionId, event) -> {
            dialog.dismiss();
            listener.onSubmit(editText.getText().toString());
            return true;
        });
    }

    public interface OnTextSubmitListener {
        void onSubmit(String text);
    }
}
