/*
 * Tells the list differ that two products are the same item when their product ids match,
 * including when both ids are null. It treats an item as unchanged only when the whole Product
 * objects are equal by equals.
 */
package app.products;

import androidx.recyclerview.widget.DiffUtil;

import io.supportvector.client.models.Product;

import java.util.Objects;

public final class ProductDiffCallback extends DiffUtil.ItemCallback<Product> {
    public static final ProductDiffCallback INSTANCE = new ProductDiffCallback();

    @Override
    public boolean areItemsTheSame(Product oldItem, Product newItem) {
        return Objects.equals(oldItem.getProductId(), newItem.getProductId());
    }

    @Override
    public boolean areContentsTheSame(Product oldItem, Product newItem) {
        return Objects.equals(oldItem, newItem);
    }
}
