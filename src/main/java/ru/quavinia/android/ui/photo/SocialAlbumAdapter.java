/*
 * The caller splits the albums into rows beforehand, and the adapter keeps that list as given,
 * binding one inflated row layout per entry. Each row has three fixed cell views found by the ids
 * in CELLS. Cells past the row's length are hidden but keep their space, so a short last row stays
 * aligned. Taps go out through AlbumClickListener carrying only the album id.
 */
package ru.quavinia.android.ui.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dating.mylove.R;

import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.vo.OauthAlbum;

/**
 * The albums of a social service in rows of up to three: each cell the album's cover and title;
 * a tap hands the album's id to the listener.
 */
class SocialAlbumAdapter extends RecyclerView.Adapter<SocialAlbumAdapter.RowHolder> {

    /**
     * The order of these ids is the order in which albums fill a row. A row longer than three
     * shows only its first three.
     */
    private static final int[] CELLS = {R.id.album_1, R.id.album_2, R.id.album_3};

    interface AlbumClickListener {
        void onAlbumClick(String albumId);
    }

    private final List<? extends List<OauthAlbum>> rows;
    private final AlbumClickListener listener;

    SocialAlbumAdapter(List<? extends List<OauthAlbum>> rows, AlbumClickListener listener) {
        this.rows = rows;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_social_albums, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        List<OauthAlbum> row = rows.get(position);
        for (int i = 0; i < CELLS.length; i++) {
            View cell = holder.itemView.findViewById(CELLS[i]);
            // INVISIBLE keeps the empty cell's width. With a row of 2, the third cell is hidden
            // and skipped.
            cell.setVisibility(i < row.size() ? View.VISIBLE : View.INVISIBLE);
            if (i >= row.size()) {
                continue;
            }
            OauthAlbum album = row.get(i);
            ((TextView) cell.findViewById(R.id.title)).setText(album.getTitle());
            GlideApp.with(cell).load(album.getCoverUrl()).placeholder(R.drawable.placeholder_photo)
                    .into((ImageView) cell.findViewById(R.id.photo));
            // The listener is reset on every bind, so a recycled row never keeps an earlier
            // album's id.
            cell.setOnClickListener(v -> listener.onAlbumClick(album.getId()));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
