/*
 * Converts the public Assets description into the core NativeAssets model. It produces one
 * NativeAsset per item, keeping the items' order. Each asset's title, image and data part becomes
 * a core object, or stays null when the item lacks it.
 */
package pl.wp.ads.api.nativead;

import core.DataAsset;
import core.ImageAsset;
import core.NativeAsset;
import core.NativeAssets;
import core.TitleAsset;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class AssetsKt {
    public static final NativeAssets toDomainModel(Assets assets) {
        Intrinsics.checkNotNullParameter(assets, "<this>");
        Iterable<Asset> items = assets.getItems();
        // The list is presized to the items' size when they form a Collection, or 10 otherwise.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));
        for (Asset asset : items) {
            int id = asset.getId();
            boolean required = asset.getRequired();
            Title title = asset.getTitle();
            TitleAsset titleAsset = title != null ? new TitleAsset(title.getLen()) : null;
            Image img = asset.getImg();
            // Every image field is copied unchanged, including both minimum sizes and the mime
            // list.
            ImageAsset imageAsset = img != null ? new ImageAsset(img.getType(), img.getW(), img.getWMin(), img.getH(), img.getHMin(), img.getMimes()) : null;
            Data data = asset.getData();
            arrayList.add(new NativeAsset(id, required, titleAsset, imageAsset, data != null ? new DataAsset(data.getType(), data.getLen()) : null));
        }
        return new NativeAssets(arrayList);
    }
}
