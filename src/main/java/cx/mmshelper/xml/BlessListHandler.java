package cx.mmshelper.xml;

import cx.mmshelper.model.Bless;

import java.util.ArrayList;

/** Reads the blesses of a bless_list answer into the given list. */
public class BlessListHandler extends ItemListHandler<Bless> {

	public BlessListHandler(ArrayList<Bless> blesses) {
		super(blesses, "bless", Bless.class);
	}
}
