package app.ui.decoration;

import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    // Even positions get the spacing on the right, odd positions on the left
    @Override
    public void getItemOffsets(Rect rect, int index, RecyclerView recyclerView) {
        // Outer edges get no offset, and top and bottom are unchanged. With spacing 8, items 0 and
        // 1 end up 16 apart.
        if (index % 2 == 0) { rect.left = 0; rect.right = this.spacing; }
        else { rect.left = this.spacing; rect.right = 0; }
    }
}
