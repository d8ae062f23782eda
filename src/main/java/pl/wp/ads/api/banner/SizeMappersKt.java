/*
 * Converts public banner size choices into the SDK's size types for BannerAdParams. toFixedSizes
 * maps every entry, so its result is as long as the input, while toAdaptiveSizes keeps only
 * adaptive entries and turns them into anchored or inline specs. A SizeType that is neither a
 * BannerSize nor an AdaptiveSize throws NoWhenBranchMatchedException, and so does an adaptive
 * subtype other than the two handled.
 */
package pl.wp.ads.api.banner;

import adsdk.AdaptiveSizeSpec;
import adsdk.AnchoredSizeSpec;
import adsdk.FixedSize;
import adsdk.InlineSizeSpec;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public final class SizeMappersKt {
    public static final List<AdaptiveSizeSpec> toAdaptiveSizes(List<? extends SizeType> list) {
        ArrayList<AdaptiveSize> filtered = new ArrayList<>();
        Iterator<? extends SizeType> it = list.iterator();
        while (it.hasNext()) {
            SizeType next = it.next();
            if (next instanceof AdaptiveSize) {
                filtered.add((AdaptiveSize) next);
            }
        }
        // The capacity is the filtered list's size: collectionSizeOrDefault returns a collection's
        // own size and uses 10 only for non-collections.
        ArrayList<AdaptiveSizeSpec> mapped = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filtered, 10));
        for (AdaptiveSize adaptiveSize : filtered) {
            AdaptiveSizeSpec spec;
            if (adaptiveSize instanceof AdaptiveSize.Anchored) {
                AdaptiveSize.Anchored anchored = (AdaptiveSize.Anchored) adaptiveSize;
                spec = new AnchoredSizeSpec(anchored.getWidth());
            } else if (adaptiveSize instanceof AdaptiveSize.Inline) {
                AdaptiveSize.Inline inline = (AdaptiveSize.Inline) adaptiveSize;
                // Inline specs carry a maximum height as well as a width; anchored ones carry only
                // a width.
                spec = new InlineSizeSpec(inline.getWidth(), inline.getMaxHeight());
            } else {
                throw new NoWhenBranchMatchedException();
            }
            mapped.add(spec);
        }
        return mapped;
    }

    public static final List<FixedSize> toFixedSizes(List<? extends SizeType> list) {
        ArrayList<FixedSize> mapped = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator<? extends SizeType> it = list.iterator();
        while (it.hasNext()) {
            mapped.add(toFixedSize(it.next()));
        }
        return mapped;
    }

    // Adaptive sizes fall back to their fixed fallback size.
    public static final FixedSize toFixedSize(SizeType sizeType) {
        if (sizeType instanceof BannerSize) {
            BannerSize bannerSize = (BannerSize) sizeType;
            // FixedSize takes the height first, then the width.
            return new FixedSize(bannerSize.getHeight(), bannerSize.getWidth());
        } else if (sizeType instanceof AdaptiveSize) {
            // The fallback is converted again, so an adaptive fallback is followed on to its own
            // fallback.
            return toFixedSize(((AdaptiveSize) sizeType).getFallback());
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }
}
