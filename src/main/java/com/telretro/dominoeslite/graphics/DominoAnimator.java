/*
 * Animates one domino sprite through a fall, topple, re-stand, explosion or bounce, one frame per
 * step() call. A start method picks the animation, resets the frame counter and sets the state to
 * Playing. At set frames step() switches the state to PointWaiting and publishes an event through
 * getEvent(). While waiting no frames advance until resumeFromWait() returns the state to Playing.
 * Each animation finishes with the state Ended and a final pose. startFall reads the tile stored
 * by setTileTarget, so that must be set first.
 */
package com.telretro.dominoeslite.graphics;

import android.graphics.Canvas;

import com.telretro.dominoeslite.GameConfig;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.Utility.Point;
import com.telretro.dominoeslite.loaders.ThemeElement;

public final class DominoAnimator {
	private GameField field;
	private int moveSpeed;
	private int fallFrameTotal;
	/**
	 * Frame counter used by the fall and explosion animations; resetState puts it back to 0 so
	 * their frame-0 setup runs again.
	 */
	private int frame;
	/**
	 * Pixel position captured when a re-stand begins; the sliding offset is measured from here.
	 */
	private Cell savedPixel;
	private BlockSprite piece;
	private AnimatedSprite explosion;
	/**
	 * Fall and bounce read this to choose the sprite sequence and, for a fall, the side the piece
	 * slides in from.
	 */
	private boolean leftward;
	private Location fallStartTile;
	private Location fallEndTile;
	private Cell startPixel;
	private boolean animating;
	private Cell endPixel;
	private GameStatus state;
	private DominoState event;
	private DominoPose pose;
	private AnimType anim;
	private Location tileTarget;
	/**
	 * Set by setFallTarget, so a fall that was retargeted can still raise the hit-upright event
	 * after passing its stop frame.
	 */
	private boolean fallPending = false;
	/**
	 * Keeps the late hit-upright branch from firing more than once in a fall.
	 */
	private boolean hitUpright = false;
	/**
	 * Three frames before the end of the fall; the hit-upright event is raised here.
	 */
	private int fallFrameStop;
	private int moveStep;

	protected DominoAnimator(GameField field, BlockSprite piece) {
		this.field = field;
		this.piece = piece;

		this.leftward = false;

		this.anim = AnimType.NoAnim;
		// Invalid until one of the start methods runs.
		this.state = GameStatus.Invalid;
		this.event = DominoState.None;
		this.pose = DominoPose.Upright;

		this.animating = true;

		this.moveStep = 0;
		// Horizontal distance the piece slides while re-standing, scaled by the sprite's frame
		// index.
		this.moveSpeed = GameConfig.getInstance().getRestAndSlipSize();
	}

	public AnimType getAnim() {
		return this.anim;
	}

	/**
	 * Advances the current animation by one frame and updates state, event and pose for the caller
	 * to read. Only the Playing state moves the sprite. The event checks still run while
	 * PointWaiting, and because the counters are frozen then, the same event is reported again on
	 * every step until resumeFromWait.
	 */
	public void step() {
		switch (this.anim) {
		case FallAnim:
			if (this.state == GameStatus.Playing) {
				if (this.frame == 0) {
					// Start and end pixels are computed on the first frame, so setFallTarget only
					// works after the fall has stepped once.
					this.startPixel = tileToPixel(this.fallStartTile);
					this.endPixel = tileToPixel(this.fallEndTile);
					// Ten frames drop the piece by one piece height, plus five frames for each
					// further piece height down to the end tile. Example: start y 100, height 40,
					// end y 220 gives 10 + 5 * (220 - 140) / 40 = 20 frames, with the stop frame
					// at 17.
					this.fallFrameTotal = (int) (10 + (5 * ((float) (this.endPixel.y - (this.startPixel.y + this.piece.getSize().y)) / this.piece
							.getSize().y)));
					this.fallFrameStop = this.fallFrameTotal - 3;
					if (this.leftward) {
						this.piece.setFrameState(10, 0, -1);
					} else {
						this.piece.setFrameState(-10, 0, 1);
					}
				}
				this.frame += 1;
				if (this.animating) {
					int x;
					int y;
					// Frames 1 to 10 lower the piece by its own height while sliding it sideways
					// onto the end column.
					if (this.frame <= 10) {
						float q = this.frame / 10f;
						float q2 = 1.0F - q;
						y = (int) ((this.startPixel.y * q2) + ((this.startPixel.y + this.piece.getSize().y) * q));
						// the piece slides in from 14 pixels beside its target column
						if (this.leftward) {
							float start = (this.endPixel.x - 14) * q2;
							x = (int) (q * this.endPixel.x + start);
						} else {
							float start = (this.endPixel.x + 14) * q2;
							x = (int) (q * this.endPixel.x + start);
						}
					} else {
						// The remaining frames interpolate linearly from one piece height below
						// the start down to the end pixel.
						float q = (this.frame - 10) / (float) (this.fallFrameTotal - 10);
						float rest = ((float) this.startPixel.y + this.piece.getSize().y) * (1.0F - q);
						y = (int) (q * this.endPixel.y + rest);
						x = this.endPixel.x;
					}
					this.piece.setPosition(new Cell(x, y));
				}
			}
			// Frame 3 reports that the piece has left its platform.
			if (this.frame == 3) {
				this.state = GameStatus.PointWaiting;
				this.event = DominoState.FallLeavePlatform;
			} else if (this.frame == this.fallFrameStop
					|| (this.fallPending && this.frame > this.fallFrameStop && !hitUpright)) {
				this.state = GameStatus.PointWaiting;
				this.event = DominoState.FallHitUpright;
				this.hitUpright = true;
			} else if (this.frame >= this.fallFrameTotal) {
				this.event = DominoState.None;
				this.state = GameStatus.Ended;
				this.pose = DominoPose.Upright;
				this.fallPending = false;
			}
			this.piece.tick();
			break;

		case ToppleAnim:
			if (this.state == GameStatus.Playing) {
				// The direction of the topple sequence is set only at the start, while the
				// sprite's absolute frame is 0.
				if (this.piece.getAbsFrame() == 0) {
					if (this.leftward) {
						this.piece.setFrameState(0, -10, -1);
					} else {
						this.piece.setFrameState(0, 10, 1);
					}
				}
				this.piece.tick();
			}
			// Absolute frames 5, 8 and 10 mark touching the neighbour, lying on it, and coming to
			// rest.
			if (this.piece.getAbsFrame() == 5) {
				this.state = GameStatus.PointWaiting;
				this.event = DominoState.Touch;
				this.pose = DominoPose.TouchToTouchFallen;
			} else if (this.piece.getAbsFrame() == 8) {
				this.state = GameStatus.PointWaiting;
				this.event = DominoState.TouchFallen;
				this.pose = DominoPose.TouchFallenToRest;
			} else if (this.piece.getAbsFrame() == 10) {
				this.state = GameStatus.Ended;
				this.event = DominoState.Rest;
				this.pose = DominoPose.Rest;
			}
			break;

		case ReStandAnim:
			if (this.state == GameStatus.Playing) {
				// A frame index of plus or minus 10 means the piece lies fully fallen. The
				// sequence is reversed toward upright and the current position is saved.
				if (this.piece.getFrameIndex() == 10) {
					this.piece.setFrameState(-10, 0, 1);
					this.pose = DominoPose.TouchFallenToRest;
					this.event = DominoState.None;
					this.savedPixel = this.piece.getPosition();
				} else if (this.piece.getFrameIndex() == -10) {
					this.piece.setFrameState(10, 0, -1);
					this.pose = DominoPose.TouchFallenToRest;
					this.event = DominoState.None;
					this.savedPixel = this.piece.getPosition();
				}
				// The offset follows the frame index and shrinks to zero as the index reaches 0,
				// leaving the piece back at savedPixel. Example: moveSpeed 8 and index -5 give
				// moveStep -4, placing the piece 4 pixels to the right of savedPixel.
				this.moveStep = (int) ((this.piece.getFrameIndex() / 10f) * this.moveSpeed);
				this.piece.setPosition(new Cell(this.savedPixel.x - this.moveStep, this.savedPixel.y));
				this.piece.tick();
			}

			if (this.piece.getAbsFrame() == 5) {
				this.pose = DominoPose.UprightToTouch;
			} else if (this.piece.getAbsFrame() == 8) {
				this.pose = DominoPose.TouchToTouchFallen;
			} else if (this.piece.getAbsFrame() == 0) {
				this.state = GameStatus.Ended;
				this.event = DominoState.None;
				this.pose = DominoPose.Upright;
			}
			break;

		case ExplosionAnim:
			if (this.state == GameStatus.Playing) {
				if (this.frame == 0) {
					// The explosion takes the block's position and size and replaces the block,
					// which is hidden.
					this.explosion = new AnimatedSprite(this.field, field.getDrawableThemes().getDrawable(field,
							ThemeElement.Block_Exploder_Explosion));
					this.explosion.setPosition(this.piece.getPosition());
					this.explosion.setSize(this.piece.getSize());
					this.piece.hide();
				}
				this.frame += 1;
				this.explosion.tick();
			}
			// The explosion lasts 5 frames. Clearing it stops draw, setScale and setOffset from
			// using it.
			if (this.frame == 5) {
				this.event = DominoState.None;
				this.state = GameStatus.Ended;
				this.pose = DominoPose.Special;
				this.explosion = null;
			}
			break;

		case BounceAnim:
			if (this.state == GameStatus.Playing) {
				// At absolute frame 5 the sequence is reversed, so the piece swings back to frame
				// 0 and stands upright again.
				if (this.piece.getAbsFrame() == 5) {
					if (this.leftward) {
						this.piece.setFrameState(-5, 0, 1);
					} else {
						this.piece.setFrameState(5, 0, -1);
					}
				}
				this.piece.tick();
			}
			if (this.piece.getAbsFrame() == 0) {
				this.event = DominoState.None;
				this.state = GameStatus.Ended;
				this.pose = DominoPose.Upright;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Converts a tile coordinate to the pixel position of a piece on it:
	 * horizontally centred on the tile, vertically above the platform.
	 */
	private static Cell tileToPixel(Location coord) {
		GameConfig config = GameConfig.getInstance();
		Point tileSize = config.getTileSize();
		// Example: tile size (32, 24), tile (3, 2) and platform piece height 8 give x = 96 + 16 =
		// 112 and y = 48 + 24 - 8 = 64.
		int x = ((tileSize.x * coord.x) + (tileSize.x / 2));
		int y = (tileSize.y * coord.y) + tileSize.y - config.getPlatformPieceSize().y;
		return new Cell(x, y);
	}

	/**
	 * Sets the tile the piece stands on and moves the piece to it.
	 * 
	 * @param coord
	 */
	public void setTileTarget(Location coord) {
		this.tileTarget = coord;
		this.piece.setPosition(tileToPixel(this.tileTarget));
	}

	/**
	 * Moves the piece back to the pixel position of its tile.
	 */
	public void refreshTarget() {
		this.piece.setPosition(tileToPixel(this.tileTarget));
	}

	/**
	 * Continues an animation that is waiting at a point.
	 */
	public void resumeFromWait() {
		if (this.state == GameStatus.PointWaiting) {
			this.state = GameStatus.Playing;
			this.event = DominoState.None;
		}
	}

	/**
	 * Changes the tile where a running fall ends and recomputes the length of
	 * the fall.
	 * 
	 * @param next
	 */
	public void setFallTarget(Location next) {
		// This compares references, so a distinct Location object with the same coordinates still
		// triggers a recompute.
		if (next != this.fallEndTile) {
			this.fallEndTile = next;
			this.endPixel = tileToPixel(this.fallEndTile);
			// Same frame formula as the first fall frame. It measures from the existing
			// startPixel, so the frames already played keep their count.
			this.fallFrameTotal = (int) (10 + (5 * ((float) (this.endPixel.y - (this.startPixel.y + this.piece
					.getSize().y)) / this.piece.getSize().y)));
			this.fallFrameStop = this.fallFrameTotal - 3;
			this.fallPending = true;
		}
	}

	/**
	 * Any anim value other than FallAnim is ignored. The fall starts from the tile given to
	 * setTileTarget.
	 */
	public void startFall(AnimType anim, Location end) {
		if (anim == AnimType.FallAnim) {
			resetState();
			this.anim = AnimType.FallAnim;
			this.state = GameStatus.Playing;
			this.pose = DominoPose.Special;
			this.fallStartTile = tileTarget;
			this.fallEndTile = end;
			fallPending = false;
			hitUpright = false;
		}
	}

	/**
	 * Any anim value other than ToppleAnim is ignored.
	 */
	public void startTopple(AnimType anim, boolean leftward) {
		if (anim == AnimType.ToppleAnim) {
			resetState();
			this.anim = AnimType.ToppleAnim;
			this.state = GameStatus.Playing;
			this.leftward = leftward;
			this.pose = DominoPose.UprightToTouch;
		}
	}

	public void startAnim(AnimType anim) {
		if (anim == AnimType.ExplosionAnim) {
			resetState();
			this.anim = AnimType.ExplosionAnim;
			this.state = GameStatus.Playing;
			this.pose = DominoPose.Special;
		} else if (anim == AnimType.BounceAnim) {
			resetState();
			this.anim = AnimType.BounceAnim;
			this.state = GameStatus.Playing;
			this.pose = DominoPose.UprightToTouch;
		} else if (anim == AnimType.ReStandAnim) {
			resetState();
			// Flips the stored direction, which later fall and bounce animations read.
			this.leftward = !this.leftward;
			this.anim = AnimType.ReStandAnim;
			this.state = GameStatus.Playing;
			this.event = DominoState.None;
			this.pose = DominoPose.TouchFallenToRest;
		}
	}

	public void setScale(float scale) {
		this.piece.setScale(scale);
		if (this.explosion != null)
			this.explosion.setScale(scale);
	}

	public void draw(Canvas c) {
		this.piece.render(c);
		if (this.explosion != null)
			this.explosion.draw(c);
	}

	public void setOffset(Cell offset) {
		this.piece.setOffset(offset);
		if (this.explosion != null)
			this.explosion.setOffset(offset);
	}

	public GameStatus getState() {
		return this.state;
	}

	public void setPosition(Cell pos) {
		this.piece.setPosition(pos);
	}

	public DominoState getEvent() {
		return this.event;
	}

	public DominoPose getPose() {
		return this.pose;
	}

	public Cell getPosition() {
		return this.piece.getPosition();
	}

	/**
	 * Returns the sprite's top position rather than its ordinary position.
	 */
	public Cell getTargetPosition() {
		return this.piece.getTopPosition();
	}

	public void release() {
		this.piece.release();
	}

	/**
	 * Sets the state to Ended, so each start method has to set Playing afterwards.
	 */
	private void resetState() {
		this.anim = AnimType.NoAnim;
		this.event = DominoState.None;
		this.state = GameStatus.Ended;
		this.frame = 0;
	}
}
