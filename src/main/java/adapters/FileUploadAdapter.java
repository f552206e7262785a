/*
 * Lists files being uploaded, one row per FileUploadViewModel, with a name, a progress bar and
 * retry and delete icons. The row's look follows the model's state. Uploading shows progress,
 * queued is plain, error shows the retry icon and a distinct name colour, and finished uses its
 * own colour. Retry resets the model to queued and asks the listener to resend it. Remove drops
 * the model from the list and tells the listener. Both then redraw through notifyDataSetChanged.
 */
package adapters;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daldadex.R;
import com.daldadex.model.FileUploadViewModel;

import listeners.FileActionListener;

import java.util.List;

public class FileUploadAdapter extends ArrayAdapter<FileUploadViewModel> {

    private FileActionListener<FileUploadViewModel> listener;
    private Context context;
    private List<FileUploadViewModel> files;

    public FileUploadAdapter(Context context, int resource, List<FileUploadViewModel> objects, FileActionListener<FileUploadViewModel> listener) {
        super(context, resource, objects);
        this.files = objects;
        this.context = context;
        this.listener = listener;
    }

    @Nullable
    @Override
    public FileUploadViewModel getItem(int position) {
        // Reads from files, the list passed in, which onRemove edits directly; getCount uses the
        // same list.
        return files.get(position);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View fileUploadView = convertView;

        FileUploadViewModel currentFile = getItem(position);

        FileUploadViewHolder holder;

        if (fileUploadView == null) {
            holder = new FileUploadViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            fileUploadView = inflater.inflate(R.layout.file_upload_row_item, parent, false);

            holder.nameView = fileUploadView.findViewById(R.id.name);

            holder.stateIconView = fileUploadView.findViewById(R.id.text_view_file_state_icon);

            TextView fileType = fileUploadView.findViewById(R.id.text_view_file_type_icon);

            holder.deleteIconView = fileUploadView.findViewById(R.id.text_view_file_delete_icon);

            holder.progressBar = fileUploadView.findViewById(R.id.progress);

            fileUploadView.setTag(holder);
        } else {
            holder = (FileUploadViewHolder) fileUploadView.getTag();
        }


        holder.nameView.setText(currentFile.getName());

        // Stretches the bar to three times its height.
        holder.progressBar.setScaleY(3f);

        // Each state sets visibility, progress and colour together, so a recycled row carries
        // nothing over. A state outside these four leaves whatever look the recycled row had.
        if (currentFile.getState() == FileUploadViewModel.STATE_UPLOADING) {
            //IN PROGRESS

            holder.progressBar.setVisibility(VISIBLE);
            holder.progressBar.setProgress(currentFile.getProgress());
            holder.stateIconView.setVisibility(GONE);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        } else if (currentFile.getState() == FileUploadViewModel.STATE_QUEUED) {
            //INITIAL STATE OR RETRIED
            holder.progressBar.setVisibility(GONE);
            holder.stateIconView.setVisibility(GONE);
            holder.progressBar.setProgress(0);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.black));
        } else if (currentFile.getState() == FileUploadViewModel.STATE_ERROR) {
            //FAILED STATE
            holder.progressBar.setVisibility(GONE);
            holder.stateIconView.setVisibility(VISIBLE);
            holder.progressBar.setProgress(0);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.orange_red_62));
        } else if (currentFile.getState() == FileUploadViewModel.STATE_FINISHED) {
            //SUCCESS STATE
            holder.progressBar.setVisibility(GONE);
            holder.stateIconView.setVisibility(GONE);
            holder.progressBar.setProgress(0);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.theme_green));
        }


        // Listeners are reset on every getView so they capture this row's model.
        holder.stateIconView.setOnClickListener(v -> onRetry(currentFile, v));

        holder.deleteIconView.setOnClickListener(v -> onRemove(currentFile, v));

        return fileUploadView;
    }

    private void onRetry(FileUploadViewModel item, View v) {
        // Reset before calling the listener, so the listener sees a queued model at progress 0.
        item.setProgress(0);
        item.setState(FileUploadViewModel.STATE_QUEUED);
        listener.onRetry(item);
        notifyDataSetChanged();
    }

    private void onRemove(FileUploadViewModel item, View v) {
        // Taken out of files first, so getCount already excludes the row when the redraw happens.
        files.remove(item);
        listener.onRemove(item);
        notifyDataSetChanged();
    }

    public static class FileUploadViewHolder {
        TextView nameView;
        TextView stateIconView;
        TextView deleteIconView;
        ProgressBar progressBar;

    }
}
