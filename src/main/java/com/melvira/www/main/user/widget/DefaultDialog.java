/*
 * Builds a dialog with a title, an optional message and at most one button through a fluent
 * Builder. The setters only store strings and a listener; create() inflates the widget_face_dialog
 * layout, fills its views, wires the button and returns a DefaultDialog with the DefaultDialog
 * style. Values must be set before create(), because it reads them once.
 */
package com.melvira.www.main.user.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvira.www.R;

public class DefaultDialog extends Dialog {

    public DefaultDialog(Context context) {
        super(context);
    }

    /**
     * create() uses this constructor to apply the custom style.
     */
    public DefaultDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String message;
        private String title;
        private String negative;


        private DialogInterface.OnClickListener
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }


        /**
         * The resource text is cast to String, so it must be plain text; a styled resource comes
         * back as another CharSequence and the cast throws.
         */
        public Builder setMessage(int message) {
            this.message = (String) context
                    .getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * The listener is optional; without one the button still shows, but taps call nothing.
         */
        public Builder setNegativeButton(int negative,
                                         DialogInterface.OnClickListener listener) {
            this.negative = (String) context.getText(negative);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negative,
                                         DialogInterface.OnClickListener listener) {
            this.negative = negative;
            this.negativeButtonClickListener = listener;
            return this;
        }


        public DefaultDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            DefaultDialog dialog = new DefaultDialog(context,R.style.DefaultDialog);
            View layout = inflater.inflate(R.layout.widget_face_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView)layout.findViewById(R.id.dialog_title)).setText(title);
            // Button text alone decides visibility: null hides the button even when a listener was
            // given.
            if (negative != null) {
                ((TextView) layout.findViewById(R.id.dialog_button)).setText(negative);
                if (negativeButtonClickListener!=null){
                    layout.findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The listener receives this dialog and BUTTON_NEGATIVE; create()
                            // never dismisses the dialog, so closing it is the listener's job.
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no button text is set just set the visibility to GONE
                layout.findViewById(R.id.dialog_button).setVisibility(
                        View.GONE);
            }

            // A null message keeps whatever text the layout defines.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
            }
            dialog.setContentView(layout);
            return dialog;
        }


    }
}
