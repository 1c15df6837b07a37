/*
 * Click listener for a card's photo. It forwards the holder's currently bound product to the
 * adapter's callback, reading it at click time and ignoring taps before any bind.
 */
package app.products;

import android.view.View;

import io.supportvector.client.models.Product;

public final class ProductClickListener implements View.OnClickListener {
    public final ProductAdapter.ProductViewHolder holder;

    public ProductClickListener(ProductAdapter.ProductViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        Product product = holder.product;
        if (product != null) {
            holder.onClick.invoke(product);
        }
    }
}
