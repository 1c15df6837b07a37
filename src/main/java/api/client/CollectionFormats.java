package api.client;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class CollectionFormats {

    /**
     * Formats the items for a request: "multi" maps every item to its own value, any other
     * format joins all items into a single value with that format's separator.
     */
    public static final <T> List<String> formatCollection(Iterable<? extends T> items, String collectionFormat,
            Function1<? super T, String> map) {
        List<String> list;
        if (collectionFormat.equals("multi")) {
            // Capacity is the item count when it is known, otherwise 10.
            list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(items, 10));
            for (T item : items) {
                list.add(map.invoke(item));
            }
        } else {
            String separator;
            switch (collectionFormat) {
                case "csv":
                    separator = ",";
                    break;
                case "tsv":
                    separator = "\t";
                    break;
                case "pipe":
                    separator = "|";
                    break;
                case "space":
                    separator = " ";
                    break;
                // Unknown formats join with no separator, e.g. items 1 and 2 give "12".
                default:
                    separator = "";
                    break;
            }
            // Always a one-element list; a limit of -1 means "..." is never added. Empty items
            // give one empty string.
            list = CollectionsKt.listOf(CollectionsKt.joinToString(items, separator, "", "", -1, "...", map));
        }
        return list;
    }
}
