package cc.pelnotra.androidapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cc.pelnotra.androidapp.beans.ItemInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app the way the host does, against the shop server
 * replacement, prints what the home screen shows and writes a picture of it to target/.
 * Not picked up by the plain test run; run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ShopTestBase {

    @Test
    public void start() throws Exception {
        NavigationActivity activity = startApp();
        TextView title = (TextView) activity.findViewById(R.id.tv_homepager_title);
        ListView types = (ListView) activity.findViewById(R.id.type);
        GridView items = (GridView) activity.findViewById(R.id.type_content);
        waitFor("the home tab", () -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        settle(1500); // the item images
        System.out.println("shop server: " + server.baseUrl());
        System.out.println("title: " + title.getText());
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View row = types.getAdapter().getView(i, null, types);
            System.out.println("type: " + ((TextView) row.findViewById(R.id.tv_typename)).getText());
        }
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            ItemInfo item = (ItemInfo) items.getAdapter().getItem(i);
            System.out.println("item: " + item.name + " " + item.price);
        }
        System.out.println("cart badge: " + ((TextView) activity.findViewById(R.id.tv_chart_count)).getText());

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
