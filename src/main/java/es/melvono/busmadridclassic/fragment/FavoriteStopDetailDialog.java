/*
 * Builds a dialog for one stop: the constructor fills in the stop's number and label, prefills the
 * alias box with any stored alias, and draws one clickable square per palette entry. The chosen
 * palette index lives in selectedColor. The first selection and every square's click go through
 * selectColor, and save later stores that index as text. Cancel only dismisses the dialog, so
 * nothing is written unless save runs.
 */
package es.melvono.busmadridclassic.fragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;

import app.codec.ColorPalette;
import app.listener.OnFavoriteSavedListener;
import app.model.ItemGroup;
import app.navigation.FavoriteStops;
import app.priribex.util.StringUtils;
import es.melvono.busmadridclassic.apk.R;

/**
 * Gives a favourite stop an alias and a colour of FavoriteStops' palette. Save stores both through
 * FavoriteStops.setAlias/setColor (the colour as its palette number) and tells the listener, if any.
 */
public class FavoriteStopDetailDialog extends AppCompatDialog {
    /**
     * Squares per row in the colour grid; with a 20-entry palette, for example, the rows hold 8, 8
     * and 4 squares.
     */
    private static final int COLORS_PER_ROW = 8;

    private final ItemGroup stop;
    private final OnFavoriteSavedListener listener;
    private final EditText aliasText;
    /**
     * Squares in palette order, so a square's position in this list equals its palette index;
     * selectColor relies on this when it restyles them.
     */
    private final ArrayList<View> swatches = new ArrayList<View>();
    /**
     * Palette index of the chosen colour; it starts from the stored colour, or 0 when none is
     * stored.
     */
    private int selectedColor;

    public FavoriteStopDetailDialog(Context context, ItemGroup stop, OnFavoriteSavedListener listener) {
        super(context);
        this.stop = stop;
        this.listener = listener;
        setContentView(R.layout.dialog_favorite_stop_detail);
        setTitle(R.string.favorite_dialog_title);

        // Loads the stored aliases and colours if nothing has read them yet.
        FavoriteStops.getStopIds();

        TextView stopText = findViewById(R.id.dialog_favorite_stop_name);
        stopText.setText(StringUtils.intToString(stop.stopId) + " - " + stop.label);

        aliasText = findViewById(R.id.dialog_favorite_stop_alias);
        String alias = FavoriteStops.getAlias(stop.stopId);
        if (alias != null) {
            aliasText.setText(alias);
        }

        String color = FavoriteStops.getColor(stop.stopId);
        // An unset or empty stored colour falls back to index 0, the first palette entry;
        // otherwise the stored text is read back as a palette index, the same form save writes.
        selectedColor = (color == null || color.equals("")) ? 0 : StringUtils.stringToInt(color);
        addColorSwatches(findViewById(R.id.dialog_favorite_stop_colors));

        findViewById(R.id.dialog_favorite_stop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_favorite_stop_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Lays the palette out in rows of COLORS_PER_ROW squares, each 32 dp with 4 dp margins,
     * converted to pixels by the display density (at density 2.0 a square is 64 px and a margin 8
     * px). A new row starts whenever i is a multiple of COLORS_PER_ROW, so row is set before the
     * first square is added. No square has a background until the final selectColor call paints
     * them all.
     */
    private void addColorSwatches(LinearLayout container) {
        ColorPalette palette = FavoriteStops.getPalette();
        float density = getContext().getResources().getDisplayMetrics().density;
        int side = (int) (32 * density);
        int margin = (int) (4 * density);
        LinearLayout row = null;
        for (int i = 0; i < palette.size(); i++) {
            if (i % COLORS_PER_ROW == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row);
            }
            // Copied into a final local so that each click listener keeps its own square's index.
            final int index = i;
            View swatch = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
            params.setMargins(margin, margin, margin, margin);
            swatch.setLayoutParams(params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectColor(index);
                }
            });
            swatches.add(swatch);
            row.addView(swatch);
        }
        selectColor(selectedColor);
    }

    /**
     * Rebuilds the background of every square, not only the old and new choice, so the previous
     * highlight is cleared without being tracked.
     */
    private void selectColor(int index) {
        selectedColor = index;
        float density = getContext().getResources().getDisplayMetrics().density;
        for (int i = 0; i < swatches.size(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(FavoriteStops.getPalette().encode(i));
            // The chosen colour gets a thick dark frame, the others a thin grey one.
            shape.setStroke((int) ((i == index ? 3 : 1) * density), i == index ? 0xFF212121 : 0xFFBDBDBD);
            swatches.get(i).setBackground(shape);
            swatches.get(i).setSelected(i == index);
        }
    }

    private void save() {
        // The alias is trimmed before it is stored; a blank box stores an empty alias.
        FavoriteStops.setAlias(stop.stopId, aliasText.getText().toString().trim());
        FavoriteStops.setColor(stop.stopId, StringUtils.intToString(selectedColor));
        // The dialog closes and the alias and colour are already stored before the listener is
        // told.
        dismiss();
        if (listener != null) {
            listener.onFavoriteSaved();
        }
    }
}
