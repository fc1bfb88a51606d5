/*
 * Shows modal dialogs built from one shared layout that holds an icon, message text and an ok
 * button. Both static methods make the dialog non-cancelable, so it closes only through its
 * buttons. The confirm variant also reveals the layout's cancel button and its label, and its ok
 * button opens the Login activity. Nothing is kept between calls.
 */
package com.torrirex.GCC;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class MessageDialog extends AppCompatActivity{

    public static void showMessageDialog(Context context, String message, int iconResource){

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.save_user_name_password_dialog);
        // With cancel disabled, back presses and outside touches leave the dialog open, so the ok
        // button is the only way out.
        dialog.setCancelable(false);

        ImageButton okButton = (ImageButton)dialog.findViewById(R.id.custom_ok_btn);
        TextView textView = (TextView)dialog.findViewById(R.id.custom_dialog_text_view);
        ImageView imageView = (ImageView)dialog.findViewById(R.id.custom_dialog_logo);

        imageView.setImageResource(iconResource);

        textView.setText(message);
        okButton.setEnabled(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * context is final because the ok listener uses it later to start Login.
     */
    public static void showConfirmDialog(final Context context, String message, int iconResource){

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.save_user_name_password_dialog);
        dialog.setCancelable(false);

        ImageButton cancelButton = (ImageButton)dialog.findViewById(R.id.custom_cancel_btn);
        // Only this method makes the cancel button and its label visible; showMessageDialog leaves
        // them as the layout sets them.
        cancelButton.setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.custom_cancel_text_view).setVisibility(View.VISIBLE);
        ImageButton okButton = (ImageButton)dialog.findViewById(R.id.custom_ok_btn);
        TextView textView = (TextView)dialog.findViewById(R.id.custom_dialog_text_view);
        ImageView imageView = (ImageView)dialog.findViewById(R.id.custom_dialog_logo);

        imageView.setImageResource(iconResource);

        textView.setText(message);
        cancelButton.setEnabled(true);
        okButton.setEnabled(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then Login is launched from the caller's
                // context.
                dialog.dismiss();
                Intent login = new Intent(context,Login.class);
                context.startActivity(login);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
