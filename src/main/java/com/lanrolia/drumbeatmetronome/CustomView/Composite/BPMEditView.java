/*
 * A pop-up panel of buttons that step the BPM held in AppSettings.current, plus a close button
 * that hides the panel. Each step button's tag carries its signed step, which onClick passes to
 * changeBpm. After any nonzero step the view sends event 8, so the host redraws whether or not the
 * change was accepted. When changeBpm refuses the step, event 13 is sent first, carrying the
 * allowed-range text.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Composite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import viewregistry.ViewEventListener;
import app.jalrilin.generate.AppSettings;

import com.lanrolia.drumbeatmetronome.CustomView.ResourceTextLayout;
import com.lanrolia.drumrudimentplayer.R;

public class BPMEditView extends ResourceTextLayout implements View.OnClickListener, ViewEventListener {
    public BPMEditView(Context context, AttributeSet attr) {
        super(context, attr);

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot false and then added explicitly, so it becomes
        // the single child this view holds.
        View view = inflater.inflate(R.layout.view_bpmedit, this, false);
        addView(view);

        view.findViewById(R.id.button_BPM_Increase1).setOnClickListener(this);
        view.findViewById(R.id.button_BPM_Decrease1).setOnClickListener(this);
        view.findViewById(R.id.button_BPM_IncreaseMore).setOnClickListener(this);
        view.findViewById(R.id.button_BPM_DecreaseMore).setOnClickListener(this);
        view.findViewById(R.id.button_Close).setOnClickListener(this);
    }

    /**
     * @return ex. BPM : 30 ~ 140.
     */
    protected String getBpmRangeText() {
        return "BPM : " + AppSettings.current.min_bpm + " ~ " + AppSettings.current.max_bpm + ".";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_Close) {
            this.setVisibility(GONE);
            return;
        }

        // The tag holds the BPM step of the button
        int tag = 0;
        // A button without a tag keeps the step at 0, and the block below then does nothing; the
        // close button is handled above and never reaches this point.
        if (v.getTag() != null) tag = Integer.parseInt(v.getTag().toString());
        if (tag != 0) {
            if (!AppSettings.current.changeBpm(tag)) {
                // Out of range: show the allowed range
                this.sendEvent(this, 13, getBpmRangeText());
            }

            this.sendEvent(this, 8);
        }
    }
}
