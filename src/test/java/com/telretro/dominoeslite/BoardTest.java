/*
 * Checks board rules through the same touch helpers: drags that must not count as moves, the push
 * limit, whether the scene reports itself settled while a domino is in the air, and how tiles find
 * neighbours and pieces. Each test starts a level of group 1 and reads tiles with getTile(x, y),
 * where x grows to the right and y grows downward.
 */
package com.telretro.dominoeslite;

import static com.telretro.dominoeslite.GameFieldTest.drag;
import static com.telretro.dominoeslite.GameFieldTest.frames;
import static com.telretro.dominoeslite.GameFieldTest.playUntilDialog;
import static com.telretro.dominoeslite.GameFieldTest.push;
import static com.telretro.dominoeslite.GameFieldTest.start;
import static com.telretro.dominoeslite.GameFieldTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.behavior.BlockBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	@Test
	public void aDropOffAPlatformOrOnTheSameTileReturnsThePieceWithoutAMove() {
		GameField field = start("level01_02", false).get();
		BlockBehavior spare = field.getTile(5, 1).getBlock();

		// The drop on (3,1) is refused: the domino returns to (5,1) and (3,1) stays empty.
		drag(field, 5, 1, 3, 1);
		assertSame(spare, field.getTile(5, 1).getBlock());
		assertNull(field.getTile(3, 1).getBlock());
		// A drop on its own tile also returns the domino and leaves nothing carried, and neither
		// drag raises the move count above 0.
		drag(field, 5, 1, 5, 1);
		assertSame(spare, field.getTile(5, 1).getBlock());
		assertNull(field.getScene().getCarried());
		assertEquals(0, field.getScene().getMoveCount());
	}

	@Test
	public void thePushLimitStopsASecondPush() {
		GameField field = start("level01_02", false).get();
		// A second swipe after the first push: the level is lost, and the block at (5,1) is still
		// selectable, so the second push never started it.
		push(field, 0, 3, true);
		push(field, 5, 1, true);

		assertTrue(title(playUntilDialog()).endsWith(field.getString(R.string.dialog_gamefield_title_lose)));
		assertTrue(field.getTile(5, 1).getBlock().isSelectable());
	}

	@Test
	public void theBoardIsUnsettledWhileADominoFallsAndSettledOnceTheFinisherLands() {
		GameField field = start("level01_03", false).get();
		BlockBehavior faller = field.getTile(2, 1).getBlock();
		push(field, 1, 1, false);
		boolean seenFalling = false;
		// Steps one frame at a time, at most 200, until the faller lands on (3,3); whenever its
		// owner is null it is between tiles, and the scene must then be unsettled and must refuse
		// pushes.
		for (int i = 0; i < 200 && field.getTile(3, 3).getBlock() != faller; i++) {
			frames(1);
			if (faller.getOwner() == null) {
				seenFalling = true;
				assertFalse(field.getScene().isSettled());
				assertFalse(field.getScene().canPush());
			}
		}
		// Without this check the loop could pass having never caught the faller in the air, which
		// would leave its assertions untested.
		assertTrue(seenFalling);
		assertTrue(title(playUntilDialog()).endsWith(field.getString(R.string.dialog_gamefield_title_win)));
		assertTrue(field.getScene().isSettled());
	}

	@Test
	public void neighboursStopAtTheBoardEdges() {
		GameField field = start("level01_01", false).get();
		BoardNavigator corner = field.getTile(0, 0);
		assertNull(corner.neighbor(Direction.Left));
		assertNull(corner.neighbor(Direction.Up));
		assertSame(field.getTile(1, 0), corner.neighbor(Direction.Right));
		assertSame(field.getTile(0, 1), corner.neighbor(Direction.Down));
		// Direction.None gives back the tile itself, not null.
		assertSame(corner, corner.neighbor(Direction.None));
		BoardNavigator far = field.getTile(5, 4);
		assertNull(far.neighbor(Direction.Right));
		assertNull(far.neighbor(Direction.Down));

		// From (2,0) looking down, the first piece found is the platform on (2,3); from (5,0)
		// nothing is found before the edge.
		assertSame(field.getTile(2, 3).getPlatform(), field.getTile(2, 0).findPieceInDirection(Direction.Down));
		assertNull(field.getTile(5, 0).findPieceInDirection(Direction.Down));
		assertNotNull(field.getTile(0, 3).getActivePiece());
		assertNull(field.getTile(4, 3).getActivePiece());
	}
}
