/*
 * Backs an autocomplete dropdown of strings, drawing both the dropdown rows and the selected view
 * from one layout, with text that wraps to at most three lines in the app's regular font.
 * getFilter creates one AutocompleteFilter on its first call, and that filter copies the current
 * items. Each query runs performFiltering, which keeps the case-insensitive substring matches.
 * publishResults then replaces the adapter's contents with those matches.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daldadex.DaldaDex;
import com.daldadex.R;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteAdapter extends ArrayAdapter<String> {
    private final Context context;
    List<String> items;
    private Filter filter;

    /**
     * items keeps the same list that is handed to the superclass, and getFilter copies from it on
     * its first call.
     */
    public AutocompleteAdapter(Context context, int resource, List<String> items, boolean isCateringAutoSuggest) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.autocomplete_dropdown_item, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.item_text_view);
        // Multi-line, capped at three lines, so long suggestions wrap instead of being cut to one
        // line.
        textView.setSingleLine(false);
        textView.setMaxLines(3);
        textView.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular());
        textView.setText(getItem(position));
        return convertView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Built once and then reused, so the search set is the snapshot of items taken on the
        // first call. Later changes to items, including the clear() and add() in publishResults,
        // never reach the filter's own list.
        if(filter == null){
            filter = new AutocompleteFilter(items);
        }

        return filter;
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.autocomplete_dropdown_item, parent, false);
        }

        TextView textView = convertView.findViewById(R.id.item_text_view);
        textView.setSingleLine(false);
        textView.setMaxLines(3);
        textView.setTypeface(DaldaDex.appDependenciesProvider.provideFontMontserratRegular());
        textView.setText(getItem(position));
        return convertView;
    }

    class  AutocompleteFilter<T> extends Filter{

        ArrayList<T> items = new ArrayList<>();

        public AutocompleteFilter(List<T> items){
            synchronized (this) {
                this.items.addAll(items);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // Lower-casing both the query and each item's toString() makes the match ignore case;
            // for example, "Chi" matches "chicken soup".
            charSequence = charSequence.toString().toLowerCase();
            FilterResults filterResults = new FilterResults();

            // An empty query returns the whole snapshot, so clearing the text brings back every
            // suggestion.
            if(charSequence.length() > 0){
                ArrayList<T> tempSearchList = new ArrayList<T>();

                for(T item:items){
                    if(item.toString().toLowerCase().contains(charSequence)){
                        tempSearchList.add(item);
                    }
                }

                filterResults.values = tempSearchList;
                filterResults.count = tempSearchList.size();
            }else{
                synchronized (this){
                    filterResults.values = items;
                    filterResults.count = items.size();
                }
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // values is an ArrayList in both branches of performFiltering, either the match list
            // or the snapshot.
            ArrayList<String> tempSearchList = (ArrayList<String>) filterResults.values;
            notifyDataSetChanged();

            // Contents are replaced by clearing and then re-adding each result. This rewrites the
            // adapter's list and leaves the filter's snapshot unchanged.
            clear();
            int listSize = tempSearchList.size();

            for(int i=0; i<listSize; i++){
                add(tempSearchList.get(i));
            }

            notifyDataSetInvalidated();

        }
    }

}
