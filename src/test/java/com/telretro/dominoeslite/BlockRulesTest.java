/*
 * Drives real levels through GameFieldTest's helpers: it starts a level, swipes a domino and steps
 * the looper until the win dialog, then checks where blocks, platforms and mechanisms ended up and
 * what state each block reports. Two tests skip the swipe and call pieces directly, one rewiring
 * pusher links and one placing an ascender by hand.
 */
package com.telretro.dominoeslite;

import static com.telretro.dominoeslite.GameFieldTest.frames;
import static com.telretro.dominoeslite.GameFieldTest.playUntilDialog;
import static com.telretro.dominoeslite.GameFieldTest.push;
import static com.telretro.dominoeslite.GameFieldTest.start;
import static com.telretro.dominoeslite.GameFieldTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.Utility.MoveState;
import com.telretro.dominoeslite.behavior.BlockBehavior;
import com.telretro.dominoeslite.behavior.BlockType;
import com.telretro.dominoeslite.graphics.DominoState;
import com.telretro.dominoeslite.graphics.PieceHandle;
import com.telretro.dominoeslite.piece.mechanism.Pusher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each block type's rule, played through the levels of group 1 that show it. */
@RunWith(RobolectricTestRunner.class)
public class BlockRulesTest {
	/**
	 * Fails unless the next new dialog's title ends with the win string, and returns that dialog
	 * so callers can inspect its buttons; if no dialog appears within playUntilDialog's 400 frames
	 * it gets null, and title then throws instead of failing an assertion.
	 */
	private static Dialog assertWon(GameField field) {
		Dialog win = playUntilDialog();
		assertTrue(title(win).endsWith(field.getString(R.string.dialog_gamefield_title_win)));
		return win;
	}

	@Test
	public void theStopperBouncesItsPusherBackTheOtherWay() {
		GameField field = start("level01_03", false).get();
		// Blocks are captured by reference before play because they move between tiles, so later
		// checks compare against these references rather than fresh tile lookups.
		BlockBehavior pushed = field.getTile(1, 1).getBlock();
		push(field, 1, 1, false);
		// Right after a leftward swipe (false) the block reports facing right; after the win it
		// reports facing left, which is the bounce off the stopper at (0,1).
		assertTrue(pushed.isFacingRight());

		assertWon(field);
		assertTrue(pushed.isFacingLeft());
		BlockBehavior stopper = field.getTile(0, 1).getBlock();
		assertEquals(BlockType.Stopper, stopper.getType());
		// The stopper itself does not move: it is still on (0,1) and still Waiting once the level
		// is won.
		assertEquals(MoveState.Waiting, stopper.getState());
	}

	@Test
	public void theBridgerBecomesAPlatformAndTheTumblerStandsUpAndGoesOn() {
		GameField field = start("level01_04", false).get();
		BlockBehavior tumbler = field.getTile(0, 3).getBlock();
		// (2,3) starts with no platform, so a platform found there after the win was made during
		// play.
		assertNull(field.getTile(2, 3).getPlatform());
		push(field, 0, 3, true);

		assertWon(field);
		assertNotNull(field.getTile(2, 3).getPlatform());
		// Tile (1,3) ends empty, and the tumbler pushed from (0,3) ends up standing on the new
		// platform at (2,3).
		assertNull(field.getTile(1, 3).getBlock());
		assertSame(tumbler, field.getTile(2, 3).getBlock());
	}

	@Test
	public void theRemotePartnerPushesTheBlockBesideItAndAFallSplitsTheSplitter() {
		GameField field = start("level01_05", false).get();
		BlockBehavior beside = field.getTile(2, 3).getBlock();
		BlockBehavior splitter = field.getTile(3, 4).getBlock();
		// The mechanism at (2,1) must be a Pusher before play, and after the win it must still be
		// there.
		assertTrue(field.getTile(2, 1).getMechanism() instanceof Pusher);
		push(field, 0, 1, true);

		assertWon(field);
		assertTrue(beside.isFinished());
		// Split, the splitter faces both ways: one half falls to each side.
		assertTrue(splitter.isFacingLeft() && splitter.isFacingRight());
		// The block on (4,4) is still Active when the win dialog shows.
		assertEquals(MoveState.Active, field.getTile(4, 4).getBlock().getState());
		assertNotNull(field.getTile(2, 1).getMechanism());

		// Turned backward, a pusher's arm stops at its third frame as it does forward.
		PieceHandle motor = field.getPieceFactory().createPusher(true);
		// A fresh handle from the piece factory, apart from the board: five ticks after
		// startPushBackward its arm must report its third frame.
		motor.startPushBackward();
		for (int tick = 0; tick < 5; tick++) {
			motor.tick();
		}
		assertTrue(motor.isAtThree());
	}

	@Test
	public void aPusherTakenOffAGroupOfThreeLeavesTheOtherTwoLinked() {
		GameField field = start("level01_05", false).get();
		Pusher first = (Pusher) field.getTile(2, 1).getMechanism();
		Pusher second = (Pusher) field.getTile(1, 3).getMechanism();
		// A third pusher in the group is linked to the first, as the level loader links it.
		Pusher third = field.getPlatformManager().createPusher(new Location(5, 1), Direction.Left);
		// first and third are set to point at each other, so they form a closed pair.
		first.setNext(third);
		third.setNext(first);

		// Pushing the second pusher from above removes it from (1,3); the pair of links set above
		// must come through that unchanged.
		second.pushFrom(Direction.Up, null);

		assertNull(field.getTile(1, 3).getMechanism());
		assertSame(third, first.getNext());
		assertSame(first, third.getNext());
	}

	@Test
	public void anAscenderStepsUpToTheCellAboveWhenPushed() {
		GameField field = start("level01_01", false).get();
		// level01_01 serves only as a board here; createBlock places an Ascender at (4,3) by its
		// type name.
		BlockBehavior ascender = field.getPlatformManager().createBlock(new Location(4, 3), "Ascender");

		ascender.push(Direction.Right, null);

		// Up is y minus one (BoardTest finds no Up neighbour for (0,0)), so a push to the right
		// lifts the block from (4,3) to (4,2), and the block's owner and both tiles must agree.
		assertSame(field.getTile(4, 2), ascender.getOwner());
		assertSame(ascender, field.getTile(4, 2).getBlock());
		assertNull(field.getTile(4, 3).getBlock());
	}

	@Test
	public void thePauserWaitsItsTicksTheVanisherVanishesAndTheExploderTakesItsPlatform() {
		GameField field = start("level01_06", false).get();
		BlockBehavior first = field.getTile(0, 1).getBlock();
		BlockBehavior pauser = field.getTile(1, 1).getBlock();
		BlockBehavior vanisher = field.getTile(2, 1).getBlock();
		BlockBehavior fallsThrough = field.getTile(3, 1).getBlock();
		BlockBehavior exploder = field.getTile(4, 1).getBlock();
		push(field, 0, 1, true);
		// Counts frames until the first block's animator reports Touch, then counts frames while
		// the pauser is Waiting; neither while loop has a cap, so a block that never reaches those
		// states hangs the test.
		int touched = 0;
		while (first.getAnimator().getEvent() != DominoState.Touch) {
			frames(1);
			touched++;
		}
		int waited = 0;
		while (pauser.getState() == MoveState.Waiting) {
			frames(1);
			waited++;
		}
		assertTrue(touched < 20);
		// The waiting count must equal the configured pauser duration exactly, one frame per tick.
		assertEquals(GameConfig.getInstance().getPauserDuration(), waited);

		// The last level of the group offers no next level.
		assertEquals(View.GONE, assertWon(field).findViewById(R.id.negativeButton).getVisibility());
		assertTrue(vanisher.isFinished());
		assertTrue(exploder.isFinished());
		// The exploder's tile (4,1) loses both its block and its platform, and the block that
		// began on (3,1) ends on (4,3).
		assertNull(field.getTile(4, 1).getBlock());
		assertNull(field.getTile(4, 1).getPlatform());
		assertSame(field.getTile(4, 3), fallsThrough.getOwner());
	}
}
