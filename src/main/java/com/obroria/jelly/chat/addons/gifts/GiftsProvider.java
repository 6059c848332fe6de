/*
 * A static catalogue of every gift, plus two views of it built once when the class loads. giftMap,
 * keyed by gift id, serves lookups when sending or showing a gift. giftsForPager is the catalogue
 * order filtered to the gifts flagged for the keyboard. Both views hold the same Gift objects as
 * the main table. Keyboard pages read giftsForPager by position while chat items store only an id,
 * so a gift left out of the pager can still be shown when it arrives in a chat item.
 */
package com.obroria.jelly.chat.addons.gifts;

import android.util.SparseArray;

import com.obroria.jelly.R;

import java.util.ArrayList;
import java.util.List;

public class GiftsProvider {

	/**
	 * There are 64 entries in eight blocks of eight, with ids 101–108, 201–208 and so on up to
	 * 808. Each id must be unique because giftMap keys on it. Costs run from 10 to 1000 credits.
	 * The last block, 801 to 808, is flagged false, so it never appears on the keyboard.
	 */
	public static final Gift[] gifts = new Gift[] {
			new Gift(101, R.drawable.gift_chocolate01_sm, R.drawable.gift_chocolate01, 20, true),
			new Gift(102, R.drawable.gift_chocolate02_sm, R.drawable.gift_chocolate02, 20, true),
			new Gift(103, R.drawable.gift_chocolate03_sm, R.drawable.gift_chocolate03, 10, true),
			new Gift(104, R.drawable.gift_chocolate04_sm, R.drawable.gift_chocolate04, 40, true),
			new Gift(105, R.drawable.gift_chocolate05_sm, R.drawable.gift_chocolate05, 10, true),
			new Gift(106, R.drawable.gift_chocolate06_sm, R.drawable.gift_chocolate06, 20, true),
			new Gift(107, R.drawable.gift_chocolate07_sm, R.drawable.gift_chocolate07, 20, true),
			new Gift(108, R.drawable.gift_chocolate08_sm, R.drawable.gift_chocolate08, 30, true),
			new Gift(201, R.drawable.gift_comida01_sm, R.drawable.gift_comida01, 40, true),
			new Gift(202, R.drawable.gift_comida02_sm, R.drawable.gift_comida02, 50, true),
			new Gift(203, R.drawable.gift_comida03_sm, R.drawable.gift_comida03, 40, true),
			new Gift(204, R.drawable.gift_comida04_sm, R.drawable.gift_comida04, 70, true),
			new Gift(205, R.drawable.gift_comida05_sm, R.drawable.gift_comida05, 40, true),
			new Gift(206, R.drawable.gift_comida06_sm, R.drawable.gift_comida06, 50, true),
			new Gift(207, R.drawable.gift_comida07_sm, R.drawable.gift_comida07, 60, true),
			new Gift(208, R.drawable.gift_comida08_sm, R.drawable.gift_comida08, 70, true),
			new Gift(301, R.drawable.gift_drinks01_sm, R.drawable.gift_drinks01, 70, true),
			new Gift(302, R.drawable.gift_drinks02_sm, R.drawable.gift_drinks02, 70, true),
			new Gift(303, R.drawable.gift_drinks03_sm, R.drawable.gift_drinks03, 110, true),
			new Gift(304, R.drawable.gift_drinks04_sm, R.drawable.gift_drinks04, 90, true),
			new Gift(305, R.drawable.gift_drinks05_sm, R.drawable.gift_drinks05, 50, true),
			new Gift(306, R.drawable.gift_drinks06_sm, R.drawable.gift_drinks06, 50, true),
			new Gift(307, R.drawable.gift_drinks07_sm, R.drawable.gift_drinks07, 130, true),
			new Gift(308, R.drawable.gift_drinks08_sm, R.drawable.gift_drinks08, 120, true),
			new Gift(401, R.drawable.gift_flor01_sm, R.drawable.gift_flor01, 40, true),
			new Gift(402, R.drawable.gift_flor02_sm, R.drawable.gift_flor02, 40, true),
			new Gift(403, R.drawable.gift_flor03_sm, R.drawable.gift_flor03, 80, true),
			new Gift(404, R.drawable.gift_flor04_sm, R.drawable.gift_flor04, 40, true),
			new Gift(405, R.drawable.gift_flor05_sm, R.drawable.gift_flor05, 90, true),
			new Gift(406, R.drawable.gift_flor06_sm, R.drawable.gift_flor06, 40, true),
			new Gift(407, R.drawable.gift_flor07_sm, R.drawable.gift_flor07, 50, true),
			new Gift(408, R.drawable.gift_flor08_sm, R.drawable.gift_flor08, 40, true),
			new Gift(501, R.drawable.gift_peluche01_sm, R.drawable.gift_peluche01, 275, true),
			new Gift(502, R.drawable.gift_peluche02_sm, R.drawable.gift_peluche02, 250, true),
			new Gift(503, R.drawable.gift_peluche03_sm, R.drawable.gift_peluche03, 350, true),
			new Gift(504, R.drawable.gift_peluche04_sm, R.drawable.gift_peluche04, 225, true),
			new Gift(505, R.drawable.gift_peluche05_sm, R.drawable.gift_peluche05, 200, true),
			new Gift(506, R.drawable.gift_peluche06_sm, R.drawable.gift_peluche06, 225, true),
			new Gift(507, R.drawable.gift_peluche07_sm, R.drawable.gift_peluche07, 325, true),
			new Gift(508, R.drawable.gift_peluche08_sm, R.drawable.gift_peluche08, 375, true),
			new Gift(601, R.drawable.gift_joyeria01_sm, R.drawable.gift_joyeria01, 675, true),
			new Gift(602, R.drawable.gift_joyeria02_sm, R.drawable.gift_joyeria02, 550, true),
			new Gift(603, R.drawable.gift_joyeria03_sm, R.drawable.gift_joyeria03, 500, true),
			new Gift(604, R.drawable.gift_joyeria04_sm, R.drawable.gift_joyeria04, 600, true),
			new Gift(605, R.drawable.gift_joyeria05_sm, R.drawable.gift_joyeria05, 900, true),
			new Gift(606, R.drawable.gift_joyeria06_sm, R.drawable.gift_joyeria06, 1000, true),
			new Gift(607, R.drawable.gift_joyeria07_sm, R.drawable.gift_joyeria07, 675, true),
			new Gift(608, R.drawable.gift_joyeria08_sm, R.drawable.gift_joyeria08, 775, true),
			new Gift(701, R.drawable.gift_sexy01_sm, R.drawable.gift_sexy01, 150, true),
			new Gift(702, R.drawable.gift_sexy02_sm, R.drawable.gift_sexy02, 190, true),
			new Gift(703, R.drawable.gift_sexy03_sm, R.drawable.gift_sexy03, 210, true),
			new Gift(704, R.drawable.gift_sexy04_sm, R.drawable.gift_sexy04, 90, true),
			new Gift(705, R.drawable.gift_sexy05_sm, R.drawable.gift_sexy05, 300, true),
			new Gift(706, R.drawable.gift_sexy06_sm, R.drawable.gift_sexy06, 180, true),
			new Gift(707, R.drawable.gift_sexy07_sm, R.drawable.gift_sexy07, 450, true),
			new Gift(708, R.drawable.gift_sexy08_sm, R.drawable.gift_sexy08, 220, true),
			new Gift(801, R.drawable.gift_theme01_sm, R.drawable.gift_theme01, 220, false),
			new Gift(802, R.drawable.gift_theme02_sm, R.drawable.gift_theme02, 220, false),
			new Gift(803, R.drawable.gift_theme03_sm, R.drawable.gift_theme03, 220, false),
			new Gift(804, R.drawable.gift_theme04_sm, R.drawable.gift_theme04, 220, false),
			new Gift(805, R.drawable.gift_theme05_sm, R.drawable.gift_theme05, 220, false),
			new Gift(806, R.drawable.gift_theme06_sm, R.drawable.gift_theme06, 220, false),
			new Gift(807, R.drawable.gift_theme07_sm, R.drawable.gift_theme07, 220, false),
			new Gift(808, R.drawable.gift_theme08_sm, R.drawable.gift_theme08, 220, false)
	};

	/**
	 * Holds the 56 gifts flagged true, in table order, and that order fixes their place on the
	 * keyboard pages. It is assigned in the static block.
	 */
	public static final Gift[] giftsForPager;

	/**
	 * This is declared with its initializer before the static block so that it already exists when
	 * the block fills it, since static initializers run in textual order.
	 */
	public static final SparseArray<Gift> giftMap = new SparseArray<Gift>();

	static {
		// A temporary list is needed because the filtered count is not known until the loop ends.
		List<Gift> listForPager = new ArrayList<Gift>();

		for( Gift gift : gifts ) {
			// SparseArray.put replaces an earlier entry with the same key, so a duplicated id
			// would leave only the later gift reachable by id.
			giftMap.put(gift.id, gift);

			// Only this flag decides pager membership; all 64 gifts still go into giftMap.
			if( gift.availableInPager ){
				listForPager.add(gift);
			}
		}

		// Passing an array of exactly the right size lets toArray fill it directly.
		giftsForPager = listForPager.toArray(new Gift[listForPager.size()]);
	}

}
