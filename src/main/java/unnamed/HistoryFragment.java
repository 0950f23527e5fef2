/*
 * Lists every row of the download history table in a ListView, newest first. A custom binder maps
 * the thumbnail and size columns, and the title column is bound as plain text. A tap moves the
 * same cursor to the tapped row and opens its path in any app that can view video.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.DownloadHistoryDatabase;
import videodownloader.facebookvideodownloader.fbvideodownloader.videodownloaderforfacebook.R;

/** The recorded downloads, newest first; tapping one opens it in a video player. */
public class HistoryFragment extends Fragment {

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The query returns all columns, including the _id that SimpleCursorAdapter requires; the
        // cursor stays open for the life of the adapter.
        Cursor cursor = new DownloadHistoryDatabase(requireContext()).getDownloads();
        // Flags 0 register no content observer, so rows added after the view is built appear only
        // when the fragment builds a new view.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(requireContext(), R.layout.item_history, cursor,
                new String[]{"thumbnail", "title", "size"}, new int[]{R.id.thumbnail, R.id.title, R.id.size}, 0);
        // The binder is called for each of the three mapped views of a row; returning true means
        // it has bound the view itself.
        adapter.setViewBinder((view, row, column) -> {
            if (view.getId() == R.id.thumbnail) {
                byte[] image = row.getBlob(column);
                // Rows saved without a bitmap have a NULL blob and get the download icon instead.
                if (image == null) {
                    ((ImageView) view).setImageResource(R.drawable.ic_file_download_black_24dp);
                } else {
                    ((ImageView) view).setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                }
                return true;
            }
            // Size is stored in bytes and shown as a locale-aware readable size, so the column
            // must hold a number.
            if (view.getId() == R.id.size) {
                ((TextView) view).setText(Formatter.formatFileSize(view.getContext(), row.getLong(column)));
                return true;
            }
            // Returning false lets the adapter bind the title as plain text.
            return false;
        });
        // Built in code with no layout file, so the fragment's view is this ListView itself, which
        // the test relies on.
        ListView list = new ListView(requireContext());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, item, position, id) -> {
            // List positions match cursor rows because the adapter shows this same cursor in query
            // order.
            cursor.moveToPosition(position);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(cursor.getString(cursor.getColumnIndexOrThrow("path")))), "video/*");
            startActivity(intent);
        });
        return list;
    }
}
