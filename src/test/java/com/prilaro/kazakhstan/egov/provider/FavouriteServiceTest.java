package com.prilaro.kazakhstan.egov.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J25: the star in a service header marks and unmarks a favourite through the app's content provider. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteServiceTest {

    @Test
    public void j25MarkAndUnmarkFavourite() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertFalse(Contract.FavouriteService.isFavourite(ctx, "P30.01"));

        Contract.FavouriteService.setFavourite(ctx, "P30.01", true);
        Contract.FavouriteService.setFavourite(ctx, "K10.01", true);
        assertTrue(Contract.FavouriteService.isFavourite(ctx, "P30.01"));

        Contract.FavouriteService.setFavourite(ctx, "P30.01", false);
        assertFalse(Contract.FavouriteService.isFavourite(ctx, "P30.01"));
        Cursor all = ctx.getContentResolver().query(Contract.FavouriteService.CONTENT_URI, null, null, null, null);
        assertEquals(1, all.getCount());
        all.close();
    }
}
