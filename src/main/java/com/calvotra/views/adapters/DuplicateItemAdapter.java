/*
 * Renders a flat list that mixes Integer group numbers and Duplicate entries for one category.
 * Each Integer becomes a header row; each Duplicate becomes a file row with name, size, path,
 * checkbox and a thumbnail or icon. getItemViewType picks the row kind from the element's runtime
 * type, and onCreateViewHolder and onBindViewHolder rely on the same 0/1 split to choose the
 * layout and cast the holder. Checkbox changes write back into the shared Duplicate objects and
 * then notify the listener. Tapping a row opens the file in another app for the music, video and
 * image categories, and onViewRecycled clears each holder so stale content or listeners never
 * reach the next binding.
 */
package com.calvotra.views.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.calvotra.R;
import com.calvotra.helpers.LogHelper;
import com.calvotra.listeners.ItemUncheckedListener;
import com.calvotra.models.Duplicate;
import com.calvotra.utils.Utility;

import java.io.File;
import java.util.ArrayList;

public class DuplicateItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = DuplicateItemAdapter.class.getSimpleName();
    private Context context;
    /**
     * Holds Integer headers and Duplicate items in display order. The list is shared with the
     * caller, not copied, so its Duplicate objects are the ones whose checked flags this adapter
     * changes.
     */
    private ArrayList<Object> duplicates;
    private Drawable categoryImage;
    private String category;
    private int categoryColor;
    private ItemUncheckedListener listener;

    /**
     * Matches the category against localized resource strings to pick the icon and color. A
     * category matching none of them leaves categoryImage null, so icon-only rows show nothing and
     * thumbnail placeholders are empty.
     */
    public DuplicateItemAdapter(Context context, String category, ArrayList<Object> duplicates, ItemUncheckedListener listener) {
        this.context = context;
        this.category = category;
        this.listener = listener;
        this.duplicates = duplicates;

        if (category.equals(context.getString(R.string.apk))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.android);
            categoryColor = ContextCompat.getColor(context, R.color.colorStatusBarApk);
        } else if (category.equals(context.getString(R.string.zip))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.zip);
            categoryColor = ContextCompat.getColor(context, R.color.colorStatusBarZip);
        } else if (category.equals(context.getString(R.string.vcf))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.vcf);
            categoryColor = ContextCompat.getColor(context, R.color.colorStatusBarVcf);
        } else if (category.equals(context.getString(R.string.music))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.ic_scan_music);
            categoryColor = ContextCompat.getColor(context, R.color.colorStatusBarAudios);
        } else if (category.equals(context.getString(R.string.videos))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.ic_scan_video);
            categoryColor = ContextCompat.getColor(context, R.color.colorStatusBarVideos);
        } else if (category.equals(context.getString(R.string.images))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.ic_scan_image);
            categoryColor = ContextCompat.getColor(context, R.color.colorStatusBarImages);
        } else if (category.equals(context.getString(R.string.documents))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.ic_scan_documents);
            categoryColor = ContextCompat.getColor(context, R.color.colorDoc);
        } else if (category.equals(context.getString(R.string.others))) {
            categoryImage = ContextCompat.getDrawable(context, R.drawable.ic_scan_all);
            categoryColor = ContextCompat.getColor(context, R.color.colorStatusBarOthers);
        }
    }

    /**
     * Swaps in the new list reference and redraws every row without any diffing.
     */
    public void updateDataSet(ArrayList<Object> duplicates) {
        this.duplicates = duplicates;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a header and anything else gets the file-row layout, matching the two values
        // getItemViewType returns.
        if (viewType == 0) {
            return new ViewHolder1(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_duplicate_type_1, parent, false));
        } else {
            return new ViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_layout_duplicate_type_2, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        switch (baseHolder.getItemViewType()) {
            case 0:
                ViewHolder1 holder1 = (ViewHolder1) baseHolder;
                // The header shows the Integer's toString; for example, element 3 becomes the
                // group string followed by " 3".
                holder1.groupNumber.setText(context.getString(R.string.group) + " " + duplicates.get(position).toString());
                break;
            case 1:
                // This cast holds only because getItemViewType returns 1 for every non-Integer; a
                // list element of any type other than Duplicate would throw ClassCastException
                // here.
                Duplicate duplicate = (Duplicate) duplicates.get(position);
                ViewHolder2 holder2 = (ViewHolder2) baseHolder;
                holder2.name.setText(duplicate.getFile().getName());
                // length() reads the file on disk at bind time, so a file that no longer exists
                // shows 0 Byte(s).
                holder2.size.setText(Utility.bytes2String(duplicate.getFile().length()));
                holder2.path.setText(duplicate.getFile().getPath());

                // The checkbox state is taken from the model before the new listener is attached
                // below, so this call does not fire this binding's listener.
                holder2.checked.setChecked(duplicate.isChecked());

                if (category.equals(context.getString(R.string.images))) {
                    try {
                        RequestOptions options = new RequestOptions()
                                .placeholder(categoryImage)
                                .error(categoryImage);
                        // Glide loads from the path string, and the category icon stands in both
                        // while loading and on failure.
                        Glide.with(context).load(duplicate.getFile().getPath()).apply(options).into(holder2.image);
                    } catch (Exception e) {
                        Log.e(TAG, "Error loading image using Glide from path: " + duplicate.getFile().getPath() + " " + e.getLocalizedMessage());
                    }
                } else if (category.equals(context.getString(R.string.videos))) {
                    try {
                        RequestOptions options = new RequestOptions()
                                .placeholder(categoryImage)
                                .error(categoryImage);
                        Glide.with(context).load(duplicate.getFile().getPath()).apply(options)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The play overlay appears only once a frame is ready, so
                                        // failed loads keep it hidden. Returning false lets Glide
                                        // still place the drawable into the view.
                                        holder2.play.setVisibility(View.VISIBLE);
                                        return false;
                                    }

                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false leaves Glide to show the error drawable.
                                        return false;
                                    }
                                })
                                .into(holder2.image);
                    } catch (Exception e) {
                        Log.e(TAG, "Error loading video thumbnail image using Glide from path: " + duplicate.getFile().getPath() + " " + e.getLocalizedMessage());
                    }
                } else {
                    // Categories without thumbnails show the fixed category icon.
                    holder2.image.setImageDrawable(categoryImage);
                }

                holder2.checked.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // With no listener the toggle is only visual, and the Duplicate's flag is left
                    // unchanged.
                    if (this.listener != null) {
                        duplicate.setChecked(isChecked);
                        this.listener.onItemUnchecked();
                    }
                });

                holder2.itemView.setOnClickListener(view -> {
                    try {
                        if (category.equals(context.getString(R.string.music))) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            File file = new File(duplicate.getFile().getPath());
                            // Music opens only while the file still exists; for a missing file the
                            // tap does nothing.
                            if (file.exists()) {
                                // The content URI comes from the FileProvider registered under
                                // this authority, and the read grant lets the chosen app open it.
                                intent.setDataAndType(FileProvider.getUriForFile(context, "com.calvotra.provider", file), "audio/*");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(intent, "Complete action using"));
                            }
                        } else if (category.equals(context.getString(R.string.videos))) {
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                            // Unlike music, videos skip the existence check. A path outside the
                            // provider's roots makes getUriForFile throw, and the catch below logs
                            // it.
                            videoIntent.setDataAndType(FileProvider.getUriForFile(context, "com.calvotra.provider", duplicate.getFile()), "video/*");
                            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(Intent.createChooser(videoIntent, "Complete action using"));
                        } else if (category.equals(context.getString(R.string.images))) {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                Uri photoURI = Uri.fromFile(duplicate.getFile());
                                Intent photoIntent = new Intent(Intent.ACTION_VIEW);
                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                String ext = MimeTypeMap.getFileExtensionFromUrl(photoURI.toString());
                                String type = mime.hasExtension(ext) ? mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(photoURI.toString())) : "*/*";
                                photoIntent.setDataAndType(photoURI, type);
                                context.startActivity(photoIntent);
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // From N onward a shared file URI is rejected, so a content URI
                                // from the provider is used instead.
                                Uri photoURI = FileProvider.getUriForFile(context, "com.calvotra.provider", duplicate.getFile());
                                context.grantUriPermission(context.getPackageName(), photoURI, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setType("image/*");
                                intent.setData(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Uri.fromFile(duplicate.getFile()) : photoURI);
                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(Intent.createChooser(intent, "Complete action using"));
                            }
                        }
                    } catch (Exception e) {
                        LogHelper.logD(TAG, "Duplicate item clicked: " + e.getLocalizedMessage());
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // duplicates must be non-null, and headers count as rows.
        return duplicates.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An Integer marks a header; every other element is treated as a file row.
        if (duplicates.get(position) instanceof Integer) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Holder for a group header row.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {

        TextView groupNumber;

        ViewHolder1(View view) {
            super(view);
            this.groupNumber = view.findViewById(R.id.groupNumber);
        }
    }

    /**
     * Holder for a file row; its play view is shown only over loaded video thumbnails.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {

        TextView name;
        TextView size;
        TextView path;
        ImageView image;
        ImageView play;
        AppCompatCheckBox checked;
        CardView cardView;

        ViewHolder2(View view) {
            super(view);
            this.name = view.findViewById(R.id.name);
            this.size = view.findViewById(R.id.size);
            this.path = view.findViewById(R.id.path);
            this.play = view.findViewById(R.id.play);
            this.image = view.findViewById(R.id.image);
            this.checked = view.findViewById(R.id.checked);
            this.cardView = view.findViewById(R.id.file_type_container);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder baseHolder) {
        // The listener is cleared before unchecking so that resetting the box does not write false
        // into the Duplicate last bound to this holder.
        if (baseHolder instanceof ViewHolder1) {
            ViewHolder1 holder1 = (ViewHolder1) baseHolder;
            holder1.groupNumber.setText("");
        } else if (baseHolder instanceof ViewHolder2) {
            ViewHolder2 holder2 = (ViewHolder2) baseHolder;
            holder2.name.setText("");
            holder2.size.setText("");
            holder2.path.setText("");
            holder2.image.setImageDrawable(null);
            // Hides play so that a reused holder showing a non-video or a failed load does not
            // keep the overlay.
            holder2.play.setVisibility(View.GONE);
            holder2.checked.setOnCheckedChangeListener(null);
            holder2.checked.setChecked(false);
        }
        super.onViewRecycled(baseHolder);
    }
}
