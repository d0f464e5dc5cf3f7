/*
 * A domino piece that runs its own topple, push, fall and landing state machine. Each tick, onTick
 * reads the event and state of the DominoAnimator and moves MoveState from Waiting through Active
 * to Resting or Falling. push starts a topple and records the pushing block as partner. While
 * Active, Touch events push the neighbor tile's block or mechanism, or link to it, and a Rest
 * event either rests the block on a platform or starts a fall toward the first piece below. The
 * requested, blocked, touchPending and offEdge flags carry state between ticks and feed canDrop
 * and isIdle. Subclasses change behavior through the protected hooks.
 */
package com.telretro.dominoeslite.behavior;

import android.graphics.Canvas;

import com.telretro.dominoeslite.BoardLayer;
import com.telretro.dominoeslite.BoardNavigator;
import com.telretro.dominoeslite.GameField;
import com.telretro.dominoeslite.Utility.Cell;
import com.telretro.dominoeslite.Utility.Direction;
import com.telretro.dominoeslite.Utility.Location;
import com.telretro.dominoeslite.Utility.MoveState;
import com.telretro.dominoeslite.graphics.AnimType;
import com.telretro.dominoeslite.graphics.DominoAnimator;
import com.telretro.dominoeslite.graphics.DominoState;
import com.telretro.dominoeslite.graphics.GameStatus;
import com.telretro.dominoeslite.piece.BoardPiece;
import com.telretro.dominoeslite.piece.ImagePiece;
import com.telretro.dominoeslite.piece.mechanism.RubblePiece;
import com.telretro.dominoeslite.sound.SoundEffect;

/**
 * Base domino: drives the topple, push, fall and landing state machine each tick through animator
 * events.
 */
public class BlockBehavior extends BoardPiece
{
    /**
     * Delegates to the private constructor, then stores the animator that drawing, scaling,
     * offsets and every tick forward to.
     */
    public BlockBehavior (GameField gameField, DominoAnimator animator)
    {
        this(gameField);
        this.animator = animator;
    }

    private BlockBehavior (GameField gameField)
    {
        super(gameField);
    }

    /**
     * Starts Waiting, the only state in which push topples the block and isMovable and
     * isSelectable return true.
     */
    private MoveState state = MoveState.Waiting;

    /**
     * Cleared when fall detaches the block from its tile, and set again when a fall ends on a
     * tile.
     */
    protected boolean landed = true;
    /**
     * Set when another block pushes this one. While it is set, bounce is ignored. It is cleared
     * when a fall starts.
     */
    protected boolean linked = false;
    private boolean bouncing = false;
    /**
     * Set by kick and consumed on the next onTick, which resumes the animator only if it is still
     * paused at a Touch event.
     */
    private boolean touchPending = false;
    /**
     * True when the fall found no piece below, so the block drops past the bottom row. canDrop and
     * isIdle then report true.
     */
    private boolean offEdge = false;
    /**
     * requested marks that a push has already been sent to the neighbor during the current Touch
     * wait. If a later Touch tick finds requested still set, blocked is raised. kick, bounce and
     * an empty path clear both flags.
     */
    private boolean requested = false;
    private boolean blocked = false;
    /**
     * Direction of the last topple, also reported by isFacingRight and isFacingLeft.
     */
    private boolean toppleRight;
    /**
     * Cell the fall animation aims at. When nothing lies below, it is one row past the board
     * bottom (boardSize.y + 1).
     */
    private Location fallCell;

    /**
     * Tile the block lands on after a fall, or null when it falls off the board.
     */
    protected BoardNavigator fallTarget;
    /**
     * The block that pushed this one. Subclasses kick or bounce it later.
     */
    protected BlockBehavior partner;
    private DominoAnimator animator;

    public final DominoAnimator getAnimator ()
    {
        return animator;
    }

    /**
     * A pushed block calls this on its pusher so the pusher's animator resumes on its next tick.
     * Clearing requested and blocked lets the next Touch event push again.
     */
    public final void kick ()
    {
        touchPending = true;
        blocked = false;
        requested = false;
    }

    /**
     * Sets Active before starting the animation so the Active branch of onTick handles the
     * topple's events from the next tick on.
     */
    protected final void toppleLeft ()
    {
        state = MoveState.Active;
        animator.startTopple(AnimType.ToppleAnim, false);
        toppleRight = false;
    }

    protected final void toppleRight ()
    {
        state = MoveState.Active;
        animator.startTopple(AnimType.ToppleAnim, true);
        toppleRight = true;
    }

    protected void onPushed ()
    {
    }

    protected void onBlocked ()
    {
    }

    protected void onOtherTouch ()
    {
    }

    protected final void blockTouch ()
    {
        getField().getMusicPlayer().play(SoundEffect.BLOCK_TOUCH);
    }

    protected final void blockRest ()
    {
        getField().getMusicPlayer().play(SoundEffect.BLOCK_REST);
    }

    /**
     * Keeps the animator's scale in step with the piece's scale.
     */
    @Override
    public void setScale (float scale)
    {
        super.setScale(scale);
        animator.setScale(scale);
    }

    protected void draw (Canvas canvas)
    {
        animator.draw(canvas);
    }

    /**
     * onPushing runs even when the block is not Waiting. A push with an owner plays the touch
     * sound and kicks the owner, which releases the owner's Touch wait. An Up or Down side changes
     * nothing further. For example, push(Up, null) runs the hook only.
     */
    public void push (Direction side, BlockBehavior owner)
    {
        onPushing(side, owner);
        if (state == MoveState.Waiting) {
            if (owner != null) {
                blockTouch();
                owner.kick();
                linked = true;
                partner = owner;
            }
            if (side == Direction.Left) {
                toppleLeft();
            } else if (side == Direction.Right) {
                toppleRight();
            }
        }
    }

    protected final void setState (MoveState state)
    {
        this.state = state;
    }

    @Override
    public void setOffset (Cell offset)
    {
        super.setOffset(offset);
        animator.setOffset(offset);
    }

    /**
     * Only sideways pushes on a Waiting block are accepted, so with this implementation
     * canPush(Up) returns false and a block falling onto it links instead of pushing.
     */
    public boolean canPush (Direction side)
    {
        return state == MoveState.Waiting && (side == Direction.Left ||
                side == Direction.Right);
    }

    /**
     * Checked at a Rest event before a fall starts. Returning false leaves the block Active
     * without falling.
     */
    protected boolean canLand (BoardNavigator target)
    {
        return true;
    }

    /**
     * The pusher's partner calls this to send it back. A block that was itself pushed (linked)
     * ignores it. Otherwise onTick waits for BounceAnim to end and then topples the opposite way.
     */
    public void bounce ()
    {
        if (linked) return;
        blocked = false;
        requested = false;
        bouncing = true;
        animator.startAnim(AnimType.BounceAnim);
    }

    public final void release ()
    {
        super.release();
        animator.release();
    }

    protected void onPushing (Direction side, BlockBehavior owner)
    {
    }

    /**
     * The sound plays only for a real tile. A null tile means the block rested with no neighbor.
     */
    protected void onLanded (BoardNavigator tile)
    {
        if (tile != null) blockRest();
    }

    public final void onDrag (Cell location)
    {
        animator.setPosition(location);
    }

    public final boolean isMovable ()
    {
        return state == MoveState.Waiting;
    }

    /**
     * Each branch handles at most one animator event per tick and then calls step, so an event
     * that is not resolved stays current and is seen again on the next tick.
     */
    protected void onTick ()
    {
        if (animator == null || isFinished()) return;
        // A kick is used once. It resumes the animator only if it is paused at Touch, and it is
        // dropped otherwise.
        if (touchPending) {
            if (animator.getEvent() == DominoState.Touch) {
                animator.resumeFromWait();
            }
            touchPending = false;
        }
        if (state == MoveState.Active) {
            // During a bounce, nothing else is handled until the bounce animation ends. The block
            // then topples in the reverse direction.
            if (bouncing) {
                if (animator.getState() == GameStatus.Ended) {
                    if (toppleRight) {
                        toppleLeft();
                    } else {
                        toppleRight();
                    }
                    bouncing = false;
                }
            } else if (animator.getEvent() == DominoState.Touch) {
                // The neighbor is taken on the Left when toppleRight is set and on the Right
                // otherwise, the same choice used for TouchFallen, Rest and isIdle.
                BoardNavigator target;
                if (toppleRight) {
                    target = getOwner().neighbor(Direction.Left);
                } else {
                    target = getOwner().neighbor(Direction.Right);
                }
                if (target != null) {
                    if (target.getBlock() != null) {
                        // Two dominoes facing each other, one already moving or resting, meet and
                        // become a platform through linkTo.
                        if ((target.getBlock().state == MoveState.Active
                                || target.getBlock().state ==
                                MoveState.Resting) && ((isFacingRight() &&
                                target.getBlock().isFacingLeft()) || (isFacingLeft() &&
                                target.getBlock().isFacingRight()))) {
                            linkTo(target);
                        } else if (target.getBlock().state == MoveState.Waiting) {
                            if (requested) blocked = true;
                            if (!requested) {
                                requested = true;
                                target.getBlock().push(toppleRight ? Direction.Right :
                                        Direction.Left, this);
                                onPushed();
                            }
                        } else {
                            // A neighbor in any other state, such as Falling, does not stop the
                            // topple.
                            blocked = false;
                            requested = false;
                            animator.resumeFromWait();
                        }
                    }
                    // The mechanism is checked separately from the block. Rubble links, and any
                    // other mechanism gets a single pushFrom under the same requested and blocked
                    // rule.
                    if (target.getMechanism() != null) {
                        if (target.getMechanism() instanceof RubblePiece) {
                            linkTo(target);
                        } else {
                            if (requested) blocked = true;
                            if (!requested) {
                                requested = true;
                                target.getMechanism().pushFrom(toppleRight ? Direction.Right :
                                        Direction.Left, this);
                                onPushed();
                            }
                        }
                    }
                    // An empty neighbor tile lets the topple continue.
                    if (target.getBlock() == null && target.getMechanism() == null) {
                        blocked = false;
                        requested = false;
                        animator.resumeFromWait();
                    }
                } else {
                    blocked = false;
                    requested = false;
                    animator.resumeFromWait();
                }
            } else if (animator.getEvent() == DominoState.TouchFallen) {
                BoardNavigator target;
                if (toppleRight) {
                    target = getOwner().neighbor(Direction.Left);
                } else {
                    target = getOwner().neighbor(Direction.Right);
                }
                if (target != null) {
                    if (target.getBlock() == null) {
                        if (target.getMechanism() != null) {
                            // An empty tile holding a mechanism takes the lying block into that
                            // mechanism.
                            target.getMechanism().addPiece(this);
                            onBlocked();
                        } else {
                            BoardNavigator farTarget;
                            if (toppleRight) {
                                farTarget = target.neighbor(Direction.Left);
                            } else {
                                farTarget = target.neighbor(Direction.Right);
                            }
                            // A facing block two tiles away that is moving or resting closes the
                            // gap. Both the empty tile and the far tile are linked, which gives
                            // platforms across the span.
                            if (farTarget != null && farTarget.getBlock() != null) {
                                if ((farTarget.getBlock().state == MoveState.Active ||
                                        farTarget.getBlock().state ==
                                                MoveState.Resting) && ((isFacingRight() &&
                                        farTarget.getBlock().isFacingLeft()) ||
                                        (isFacingLeft() && farTarget.getBlock().
                                                isFacingRight()))) {
                                    linkTo(target);
                                    linkTo(farTarget);
                                } else {
                                    animator.resumeFromWait();
                                }
                            } else {
                                animator.resumeFromWait();
                            }
                        }
                    } else if ((target.getBlock().state == MoveState.Active ||
                            target.getBlock().state == MoveState.Resting) &&
                            ((isFacingRight() && target.getBlock().isFacingLeft()) ||
                                    (isFacingLeft() && target.getBlock().isFacingRight()))) {
                        linkTo(target);
                    } else {
                        onBlocked();
                    }
                } else {
                    animator.resumeFromWait();
                }
            } else if (animator.getEvent() == DominoState.Rest) {
                BoardNavigator target;
                if (toppleRight) {
                    target = getOwner().neighbor(Direction.Left);
                } else {
                    target = getOwner().neighbor(Direction.Right);
                }
                if (target != null) {
                    if (target.getPlatform() == null) {
                        if (canLand(target)) {
                            ImagePiece fallPiece = target.findPieceInDirection(Direction.Down);
                            // The landing cell is the tile of the first piece below the neighbor.
                            // With none, it is below the board, fallTarget stays null and offEdge
                            // is set.
                            fallCell = fallPiece != null ? fallPiece.getOwner().getPosition() :
                                    new Location(target.getPosition().x, getField().getBoardSize().y + 1);
                            animator.startFall(AnimType.FallAnim, fallCell);
                            state = MoveState.Falling;
                            fallTarget = fallPiece != null ? getField().getTileAt(
                                    fallCell) : null;
                            linked = false;
                            offEdge = fallPiece == null;
                        }
                    } else {
                        if (target.getMechanism() != null) {
                            // Resting on a platform tile first removes the block from any
                            // mechanism that had taken it in at TouchFallen.
                            target.getMechanism().removePiece(this);
                        }
                        state = MoveState.Resting;
                        onLanded(target);
                    }
                } else {
                    state = MoveState.Resting;
                    onLanded(null);
                }
            } else {
                onOtherTouch();
            }
            animator.step();
        } else if (state == MoveState.Falling) {
            // The block leaves its tile only when the animation reaches this point, not when the
            // fall starts.
            if (animator.getEvent() == DominoState.FallLeavePlatform) {
                fall();
            } else if (animator.getEvent() == DominoState.FallHitUpright) {
                // A right-facing block moves from the under layer to the over layer at this point.
                if (toppleRight) {
                    getField().getScene().queueUnderRemoval(this);
                    getField().getScene().addOverLayer(this);
                }
                if (fallTarget != null) {
                    if (fallTarget.getBlock() != null) {
                        // The upright block below is toppled upward if it accepts it, and this
                        // block ends. Otherwise the two link into a platform.
                        if (fallTarget.getBlock().canPush(Direction.Up)) {
                            fallTarget.getBlock().push(Direction.Up, null);
                            finish();
                        } else {
                            linkTo(fallTarget);
                        }
                    } else if (fallTarget.getMechanism() != null) {
                        fallTarget.getMechanism().pushFrom(Direction.Up, this);
                    }
                }
                animator.resumeFromWait();
            } else if (animator.getState() == GameStatus.Ended) {
                if (fallTarget != null) {
                    getField().getMusicPlayer().play(SoundEffect.BLOCK_FALL_GND);
                    landed = true;
                    attachTo(fallTarget);
                    getField().getScene().queueOverRemoval(this);
                    state = MoveState.Waiting;
                    push(toppleRight ? Direction.Right : Direction.Left, null);
                    BoardNavigator leftTile = fallTarget.neighbor(Direction.Left);
                    BoardNavigator rightTile = fallTarget.neighbor(Direction.Right);
                    if (leftTile != null) {
                        BlockBehavior target = leftTile.getBlock();
                        if (target != null && (target.state == MoveState.Active || target.state ==
                                MoveState.Resting) && target.isFacingLeft()) linkTo(leftTile);
                    }
                    if (rightTile != null) {
                        BlockBehavior target = rightTile.getBlock();
                        if (target != null && (target.state == MoveState.Active || target.state ==
                                MoveState.Resting) && target.isFacingRight()) linkTo(rightTile);
                    }
                } else {
                    // With no landing tile the block has left the board and is simply finished.
                    finish();
                }
            }
            animator.step();
        }
    }

    protected final void onAttach (BoardNavigator position)
    {
        // Points the animator at the new tile's position.
        if (position != null) animator.setTileTarget(position.getPosition());
    }

    /**
     * Clears the tile's block and this block's owner. The block is then drawn under the scene when
     * toppleRight is set and over it otherwise. With no landing tile, the move is reported
     * finished right away because nothing will land.
     */
    protected void fall ()
    {
        landed = false;
        getOwner().setBlock(null);
        setOwner(null);
        if (toppleRight) {
            getField().getScene().addUnderLayer(this);
        } else {
            getField().getScene().addOverLayer(this);
        }
        if (fallTarget == null) getField().onMoveFinished();
        animator.resumeFromWait();
    }

    /**
     * Finishes the blocks involved and creates platforms. With no owner (mid-fall), tile must hold
     * a block: that block and this one end and a platform appears at tile. With an owner, any
     * other block on the owner tile ends too and a platform is made there. A distinct tile then
     * has its block finished, and a platform is created at it only if it already has one.
     */
    public final void linkTo (BoardNavigator tile)
    {
        if (getOwner() == null) {
            tile.getBlock().finish();
            finish();
            field.getPlatformManager().createAtTile(tile.getPosition());
        } else {
            if (getOwner().getBlock() != null && getOwner().getBlock() != this) {
                getOwner().getBlock().finish();
            }
            finish();
            getField().getPlatformManager().createAtTile(getOwner().getPosition());
            if (tile != null && tile != getOwner()) {
                if (tile.getBlock() != null) {
                    tile.getBlock().finish();
                }
                if (tile.getPlatform() != null) {
                    getField().getPlatformManager().createAtTile(tile.getPosition());
                }
            }
        }
    }

    public final Cell getTopPosition ()
    {
        return animator.getTargetPosition();
    }

    /**
     * True once the block can no longer change the board. That covers resting, bouncing while
     * linked, blocked, off the edge, or lying across at TouchFallen.
     */
    public boolean canDrop ()
    {
        if (state == MoveState.Resting) return true;
        if (state == MoveState.Active && bouncing && linked) return true;
        if (blocked) return true;
        if (offEdge) return true;
        return animator.getEvent() == DominoState.TouchFallen;
    }

    public BlockType getType ()
    {
        return BlockType.Standard;
    }

    public boolean isSelectable ()
    {
        return state == MoveState.Waiting;
    }

    public boolean isSolid ()
    {
        return true;
    }

    /**
     * The order matters here. offEdge, linked bouncing and blocked count as idle even while
     * Falling. An Active block lying at TouchFallen is idle only if its neighbor holds a block or
     * mechanism. Otherwise the block is idle only when it is not Active and no kick is pending.
     * For example, a Waiting block with no kick returns true.
     */
    public boolean isIdle ()
    {
        if (offEdge) return true;
        if (state == MoveState.Active && bouncing && linked) return true;
        if (blocked) return true;
        if (state == MoveState.Falling) return false;
        if (state == MoveState.Active && getOwner() != null) {
            BoardNavigator target;
            if (toppleRight) {
                target = getOwner().neighbor(Direction.Left);
            } else {
                target = getOwner().neighbor(Direction.Right);
            }
            if (target != null) {
                if (animator.getEvent() == DominoState.TouchFallen) {
                    return target.getBlock() != null || target.getMechanism() != null;
                }
            }
        }
        return !touchPending && state != MoveState.Active;
    }

    public final void onReset ()
    {
        animator.refreshTarget();
    }

    /**
     * Converts the animator's pixel position to a grid cell. It looks for a platform on that tile,
     * or else the first piece below it. If that piece sits on a tile other than fallTarget, the
     * landing cell and target move there. When no piece is found, the current target is kept.
     */
    protected final void onUpdateState ()
    {
        // While falling, retarget the landing spot when the block passes over another piece
        if (state == MoveState.Falling) {
            Location gridCell = BoardLayer.toGridCell(animator.getPosition());
            BoardNavigator target = getField().getTileAt(gridCell);
            if (target != null) {
                ImagePiece targetPiece = target.getPlatform();
                if (targetPiece == null) {
                    targetPiece = target.findPieceInDirection(Direction.Down);
                }
                if (targetPiece != null && targetPiece.getOwner() != fallTarget) {
                    fallCell = targetPiece != null ? targetPiece.getOwner().getPosition() :
                            new Location(target.getPosition().x, getField().getBoardSize().y + 1);
                    fallTarget = targetPiece != null ? getField().getTileAt(fallCell) : null;
                    offEdge = targetPiece == null;
                    animator.setFallTarget(fallCell);
                }
            }
        }
    }

    public boolean isFacingRight()
    {
        return toppleRight;
    }

    public boolean isFacingLeft ()
    {
        return !toppleRight;
    }

    public final MoveState getState ()
    {
        return state;
    }
}
