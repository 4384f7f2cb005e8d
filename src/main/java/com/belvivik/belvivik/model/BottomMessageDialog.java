package com.belvivik.belvivik.model;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvivik.belvivik.R;

/**
 *
 * This class represent a dialog box located at the bottom of the activity, showing a text message.
 *
 */
public class BottomMessageDialog extends Dialog {
    private  String message;

    /**
     * The message is kept until onCreate, because the content view does not exist before then.
     */
    public BottomMessageDialog(Context context, int theme, String message) {
        super(context, theme);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        getWindow().setGravity(Gravity.BOTTOM); //Display dialog at the bottom
        // Full width and content height, so the text forms a strip along the bottom edge.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Needs R.layout.dialog to contain a TextView with id text, or this throws on a null
        // reference.
        TextView msg = (TextView) this.findViewById(R.id.text);
        msg.setText(message);
    }
}
