// Stand-in for AppRatingDialog (com.stepstone), which no registry here serves: a dialog with a
// title, a description, five stars with a note for the chosen one, a comment field and three buttons.
package com.stepstone.apprating;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.List;

public class AppRatingDialog {

    private final AlertDialog dialog;

    private AppRatingDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        // Shows a plain AlertDialog, which is not restored after a configuration change; the
        // library shows it through a DialogFragment.
        dialog.show();
    }

    public static class Builder {

        private int positiveButtonText;
        private int negativeButtonText;
        private int neutralButtonText;
        private List<String> noteDescriptions;
        private int defaultRating;
        private int title;
        private int description;
        private boolean commentInputEnabled;
        private int starColor;
        private int noteDescriptionTextColor;
        private int titleTextColor;
        private int descriptionTextColor;
        private int commentTextColor;
        private int commentBackgroundColor;
        private int windowAnimation;
        private boolean cancelable;
        private boolean canceledOnTouchOutside;

        public Builder setPositiveButtonText(int text) { positiveButtonText = text; return this; }
        public Builder setNegativeButtonText(int text) { negativeButtonText = text; return this; }
        public Builder setNeutralButtonText(int text) { neutralButtonText = text; return this; }
        /** One note for each of the five stars. */
        public Builder setNoteDescriptions(List<String> notes) { noteDescriptions = notes; return this; }
        public Builder setDefaultRating(int rating) { defaultRating = rating; return this; }
        public Builder setTitle(int text) { title = text; return this; }
        public Builder setDescription(int text) { description = text; return this; }
        public Builder setCommentInputEnabled(boolean enabled) { commentInputEnabled = enabled; return this; }
        public Builder setStarColor(int colorRes) { starColor = colorRes; return this; }
        public Builder setNoteDescriptionTextColor(int colorRes) { noteDescriptionTextColor = colorRes; return this; }
        public Builder setTitleTextColor(int colorRes) { titleTextColor = colorRes; return this; }
        public Builder setDescriptionTextColor(int colorRes) { descriptionTextColor = colorRes; return this; }
        public Builder setCommentTextColor(int colorRes) { commentTextColor = colorRes; return this; }
        public Builder setCommentBackgroundColor(int colorRes) { commentBackgroundColor = colorRes; return this; }
        public Builder setWindowAnimation(int styleRes) { windowAnimation = styleRes; return this; }
        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
        public Builder setCanceledOnTouchOutside(boolean cancel) { canceledOnTouchOutside = cancel; return this; }

        private static TextView addText(LinearLayout content, int colorRes) {
            TextView view = new TextView(content.getContext());
            view.setTextColor(ContextCompat.getColor(content.getContext(), colorRes));
            content.addView(view);
            return view;
        }

        public AppRatingDialog create(Activity activity) {
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(48, 48, 48, 48);
            TextView titleView = addText(content, titleTextColor);
            titleView.setText(title);
            titleView.setTextSize(20);
            addText(content, descriptionTextColor).setText(description);

            RatingBar ratingBar = new RatingBar(activity);
            // Five stars are fixed here, while the library's builder sets the count with
            // setNumberOfStars.
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1f);
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, starColor)));
            content.addView(ratingBar, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            final TextView noteView = addText(content, noteDescriptionTextColor);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    int star = Math.round(rating);
                    noteView.setText(star > 0 ? noteDescriptions.get(star - 1) : "");
                }
            });
            ratingBar.setRating(defaultRating);

            if (commentInputEnabled) {
                EditText commentView = new EditText(activity);
                commentView.setTextColor(ContextCompat.getColor(activity, commentTextColor));
                commentView.setBackgroundColor(ContextCompat.getColor(activity, commentBackgroundColor));
                content.addView(commentView);
            }

            // Every button gets a null listener, so a tap only closes the dialog; the library
            // instead passes the chosen rating and comment to the activity's RatingDialogListener,
            // and the typed comment is never read here.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(content)
                    .setPositiveButton(positiveButtonText, null)
                    .setNegativeButton(negativeButtonText, null)
                    .setNeutralButton(neutralButtonText, null)
                    .setCancelable(cancelable)
                    .create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.getWindow().setWindowAnimations(windowAnimation);
            return new AppRatingDialog(dialog);
        }
    }
}
