/*
 * Shows a list of products as cards, each with a photo, brand and name, and reports a tap on a
 * card to the onClick callback. ProductDiffCallback decides how list updates are diffed.
 * onBindViewHolder stores the bound product on the holder. Both click paths, the card itself and
 * the photo through ProductClickListener, read that field at click time, so a recycled holder
 * reports the product it currently shows.
 */
package app.products;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import io.supportvector.apps.sv.R;
import io.supportvector.client.models.Product;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProductAdapter extends ListAdapter<Product, ProductAdapter.ProductViewHolder> {
    public final Function1<? super Product, Unit> onClick;

    public ProductAdapter(Function1<? super Product, Unit> onClick) {
        // The diff callback lets submitted lists update only the cards whose product changed.
        super(ProductDiffCallback.INSTANCE);
        this.onClick = onClick;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_product_card, parent, false);
        return new ProductViewHolder(view, onClick);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        Product product = getCurrentList().get(position);
        // Stored before the listeners are set, so a click always forwards the product this holder
        // now shows.
        holder.product = product;
        // Zoom is switched off so the photo behaves as a plain image inside the card; its click
        // listener routes to the same callback as the card.
        holder.photoView.setZoomable(false);
        holder.photoView.setOnClickListener(new ProductClickListener(holder));
        // Glide loads the photo asynchronously, and a new load into the same view replaces the
        // earlier request, so a rebound holder does not keep the previous product's image.
        Glide.with(holder.photoView.getContext())
                .load(product.getPhoto())
                .into(holder.photoView);
        holder.brandView.setText(product.getBrand());
        holder.nameView.setText(product.getName());
    }

    public static final class ProductViewHolder extends RecyclerView.ViewHolder {
        /**
         * Null until the first bind; the click handlers ignore taps while it is null.
         */
        public Product product;
        public final Function1<? super Product, Unit> onClick;
        public TextView brandView;
        public TextView nameView;
        public PhotoView photoView;

        public ProductViewHolder(View itemView, Function1<? super Product, Unit> onClick) {
            super(itemView);
            this.onClick = onClick;
            brandView = itemView.findViewById(R.id.tv_brand);
            nameView = itemView.findViewById(R.id.tv_name);
            photoView = itemView.findViewById(R.id.pv_photo);
            // Reads this.product when the tap happens, not when the holder is created.
            itemView.setOnClickListener(view -> {
                Product product = this.product;
                if (product != null) {
                    this.onClick.invoke(product);
                }
            });
        }
    }
}
