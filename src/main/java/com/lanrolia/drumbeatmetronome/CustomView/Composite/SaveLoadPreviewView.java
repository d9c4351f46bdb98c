/*
 * A save/load panel that shows four slot previews per page across four pages, for slots "data0" to
 * "data15". In load mode, tapping a preview loads that slot into the host activity; in save mode,
 * it writes the host's current state into the slot. The constructor's context is cast to
 * BaseActivity for readState, writeState and loadState, so the view only works inside such an
 * activity. It sends event 9 after a successful load and event 7 to ask the host to close the
 * panel. setSaveMode sets the title and colour and reloads the previews, so the host calls it
 * before showing the panel.
 */
package com.lanrolia.drumbeatmetronome.CustomView.Composite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.rhythm.RhythmSettings;

import com.lanrolia.drumbeatmetronome.CustomView.NotationView;
import com.lanrolia.drumbeatmetronome.CustomView.ResourceTextLayout;
import com.lanrolia.drumrudimentplayer.R;

public class SaveLoadPreviewView extends ResourceTextLayout implements View.OnClickListener {
    /**
     * Kept so onClick and loadSlotPreview can cast it to BaseActivity; a context of any other type
     * makes those casts throw ClassCastException.
     */
    Context activity = null;

    public SaveLoadPreviewView(Context context, AttributeSet attr) {
        super(context, attr);
        this.activity = context;
        initViews();
    }

    private void initViews()
    {
        View view = LinearLayout.inflate(this.getContext(), R.layout.view_saveloadpreview, null);
        if (view == null) return;

        addView(view);
        this.setOnClickListener(this);

        this.findViewById(R.id.textView_Title).setOnClickListener(this);
        this.findViewById(R.id.imageView_Close).setOnClickListener(this);
        this.findViewById(R.id.imageView_ChangeMode).setOnClickListener(this);
        this.findViewById(R.id.imageView_PreviousPage).setOnClickListener(this);
        this.findViewById(R.id.imageView_NextPage).setOnClickListener(this);
        this.getCachedView(R.id.viewPreviewData1).setOnClickListener(this);
        this.getCachedView(R.id.viewPreviewData2).setOnClickListener(this);
        this.getCachedView(R.id.viewPreviewData3).setOnClickListener(this);
        this.getCachedView(R.id.viewPreviewData4).setOnClickListener(this);
    }

    boolean saveMode = false;
    /**
     * The current page runs from 0 to 3. The arrow handlers clamp it, and refreshPreviews hides
     * the arrow at each end.
     */
    int pageIndex = 0;

    /**
     * Reads one slot into the preview's own model, or into a new RhythmSettings when the preview
     * has none, then hands that model back with setPattern. The centre text is cleared on success
     * and set to a notice on failure.
     */
    void loadSlotPreview(String slot, NotationView preview) {
        if (preview == null) return;

        RhythmSettings rhythm = preview.getBeatModel();
        if (rhythm == null) rhythm = new RhythmSettings();

        if (((BaseActivity) activity).readState(slot, rhythm)) {
            preview.centerText[0] = "";
            preview.centerText[1] = "";

        } else {
            // No saved data
            preview.centerText[0] = this.getResourceString(R.string.Notice_PreviewTextNoSavedData);
            preview.centerText[1] = "";
            // The model may be the one the preview already shows from another slot, so its bars
            // are cleared to leave an empty grid for a slot with no saved data.
            rhythm.bars.clear();
        }

        preview.setPattern(rhythm);
    }

    public void setSaveMode(boolean saveMode) {
        this.saveMode = saveMode;

        ((TextView) getCachedView(R.id.textView_Title)).setText((saveMode) ? R.string.buttonText_Save : R.string.buttonText_Load);
        // Save mode uses a dark red background and load mode uses black, so the two modes are told
        // apart by colour as well as by title.
        this.getCachedView(R.id.layout_Root).setBackgroundColor((saveMode) ? 0xff880000 : 0xff000000);

        refreshPreviews();
    }

    public void refreshPreviews()
    {
        // Load previews
        loadSlotPreview("data" + (pageIndex * 4 + 0), (NotationView) getCachedView(R.id.viewPreviewData1));
        // Slots are numbered pageIndex × 4 + position. For example, page 2 shows data8 through
        // data11.
        loadSlotPreview("data" + (pageIndex * 4 + 1), (NotationView) getCachedView(R.id.viewPreviewData2));
        loadSlotPreview("data" + (pageIndex * 4 + 2), (NotationView) getCachedView(R.id.viewPreviewData3));
        loadSlotPreview("data" + (pageIndex * 4 + 3), (NotationView) getCachedView(R.id.viewPreviewData4));

        ((TextView) getCachedView(R.id.textView_Description)).setText(Integer.toString(pageIndex + 1));
        // INVISIBLE rather than GONE keeps the arrow's space, so the page number does not shift at
        // the first or last page.
        getCachedView(R.id.imageView_PreviousPage).setVisibility( (pageIndex == 0) ? INVISIBLE : VISIBLE );
        getCachedView(R.id.imageView_NextPage).setVisibility( (pageIndex == 3) ? INVISIBLE : VISIBLE );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Tapping the title closes the panel just as the close icon does.
        if (id == R.id.imageView_Close || id == R.id.textView_Title) {
            sendEvent(this, 7);

        } else if (id == R.id.imageView_ChangeMode) {
            setSaveMode(!saveMode);
            invalidate();

        } else if (id == R.id.imageView_PreviousPage) {
            if (pageIndex > 0) pageIndex--;
            refreshPreviews();

        } else if (id == R.id.imageView_NextPage) {
            if (pageIndex < 3) pageIndex++;
            refreshPreviews();

        } else if (id == R.id.viewPreviewData1
                || id == R.id.viewPreviewData2
                || id == R.id.viewPreviewData3
                || id == R.id.viewPreviewData4)
        {
            BaseActivity host = (BaseActivity) activity;

            int slot = 0;
            // The tag text, not the view id, picks the position within the page; a tag matching
            // none of the four leaves the method without acting.
            String tagName = v.getTag().toString();
            if (tagName.contains("Preview1")) slot = 0;
            else if (tagName.contains("Preview2")) slot = 1;
            else if (tagName.contains("Preview3")) slot = 2;
            else if (tagName.contains("Preview4")) slot = 3;
            else return;

            // Example: on page 1, a tag containing "Preview3" gives slot 1 × 4 + 2 = 6 and the
            // name "data6", and the notice shows slot 7 because slot + 1 is displayed.
            slot = pageIndex * 4 + slot;
            String slotName = "data" + slot;

            if (this.saveMode) {
                // Tap data on save mode: save to data slot
                int messageId = (host.writeState(slotName, host.getCurrentState())) ? R.string.Notice_SaveOK : R.string.Notice_SaveFailed;
                setFormattedText(messageId, slot + 1);

                // The previews are reloaded so the slot just written shows its new content at
                // once.
                refreshPreviews();

            } else {
                // Tap data on load mode: load data to current beat
                if (host.loadState(slotName) == false) {
                    // Load failed
                    setFormattedText(R.string.Notice_LoadFailed, slot + 1);

                } else {
                    // Load success
                    setFormattedText(R.string.Notice_LoadOK, slot + 1);

                    // Event 9 is sent before event 7, so the host applies the loaded pattern
                    // before the panel is closed.
                    this.sendEvent(this, 9);
                    this.sendEvent(this, 7);
                }
            }
        }
    }
}
