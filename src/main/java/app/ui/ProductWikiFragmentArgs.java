/*
 * Navigation argument holder carrying one required wikiUrl string. fromBundle rejects both a
 * missing key and a null value with IllegalArgumentException. Equality, hash and toString depend
 * on wikiUrl alone.
 */
package app.ui;

import android.os.Bundle;

import androidx.navigation.NavArgs;

import java.util.Objects;

public final class ProductWikiFragmentArgs implements NavArgs {
    public final String wikiUrl;

    public static final ProductWikiFragmentArgs fromBundle(Bundle bundle) {
        // Sets the bundle's class loader to this class's loader before any value is read from it.
        bundle.setClassLoader(ProductWikiFragmentArgs.class.getClassLoader());
        // A key that is present but holds null fails the same way as a missing key, just with a
        // different message.
        if (bundle.containsKey("wikiUrl")) {
            String wikiUrl = bundle.getString("wikiUrl");
            if (wikiUrl == null) {
                throw new IllegalArgumentException("Argument \"wikiUrl\" is marked as non-null but was passed a null value.");
            } else {
                return new ProductWikiFragmentArgs(wikiUrl);
            }
        } else {
            throw new IllegalArgumentException("Required argument \"wikiUrl\" is missing and does not have an android:defaultValue");
        }
    }

    public ProductWikiFragmentArgs(String wikiUrl) {
        this.wikiUrl = wikiUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductWikiFragmentArgs)) {
            return false;
        }
        ProductWikiFragmentArgs other = (ProductWikiFragmentArgs) o;
        return Objects.equals(wikiUrl, other.wikiUrl);
    }

    @Override
    public int hashCode() {
        String wikiUrl = this.wikiUrl;
        // Null-safe because the constructor accepts null, which keeps hashing consistent with the
        // Objects.equals check in equals.
        return wikiUrl != null ? wikiUrl.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ProductWikiFragmentArgs(wikiUrl=" + wikiUrl + ")";
    }
}
