/*
 * Lists document models in a RecyclerView, one card per document with its name, creation date,
 * type and download, edit and delete controls. Each control forwards the bound document to the
 * ItemActionListener given to the constructor; the adapter itself never changes the list. The list
 * is held by reference and must not be null, since getItemCount reads its size.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daldadex.R;
import com.daldadex.repository.models.DocumentModel;

import listeners.ItemActionListener;

import java.util.List;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.DocumentViewHolder> {

    public List<DocumentModel> documents;
    public ItemActionListener<DocumentModel> actionListener;

    /**
     * actionListener is called on every button tap without a null check, so it has to be set
     * before cards can be tapped.
     */
    public DocumentListAdapter(List<DocumentModel> documents, ItemActionListener<DocumentModel> actionListener) {
        this.documents = documents;
        this.actionListener = actionListener;
    }

    public class DocumentViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public ImageView editButton;
        public ImageView deleteButton;
        public TextView nameView;
        public TextView typeView;
        public TextView downloadButton;

        public DocumentViewHolder(View view) {
            super(view);
            dateView = view.findViewById(R.id.recycler_view_document_item_date);
            editButton = view.findViewById(R.id.recycler_view_document_item_edit);
            deleteButton = view.findViewById(R.id.recycler_view_document_item_delete);
            nameView = view.findViewById(R.id.recycler_view_document_item_name);
            typeView = view.findViewById(R.id.recycler_view_document_item_type);
            downloadButton = view.findViewById(R.id.recycler_view_document_item_download);
        }

        public void bind(DocumentModel item) {
            // A null name shows "-"; the date and type strings are shown exactly as the model
            // returns them.
            nameView.setText(item.getName() != null ? item.getName() : "-");
            dateView.setText(item.getCreatedAt());
            typeView.setText(item.getType());
            // All three listeners are replaced on every bind and capture the document bound now,
            // so a recycled card always reports its current document.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onDownload(item);
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onEdit(item);
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onDelete(item);
                }
            });
        }

    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_document_item, parent, false);
        return new DocumentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
        // Binds by index into documents, so after the caller changes that list it has to notify
        // the adapter for the cards to match.
        holder.bind(documents.get(position));
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

}
