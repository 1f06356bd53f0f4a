/*
 * Draws a scrolling background of sky tiles, back trees, ground tiles and an animated medicine
 * pickup, and moves them all in scroll. Each full 48-pixel ground tile scrolled either raises
 * level, when GameScreen.levelRunning is false, or changes stepCount when it is true. At set level
 * values, scroll repositions the medicine according to GameScreen.stage and writes
 * GameScreen.level. checkCollision hides the medicine and sets the sprite's boosting flag on
 * contact. reset restores the starting layout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Stage
{

	private static final int INITIAL_TREE_X = 200;

	private static final int GROUND_DRAW_Y = 93;

	/**
	 * Static, so it is shared by every Stage. It is set to 2 with the 26-pixel-wide medicine
	 * layout, and to 0 with the 13-pixel one and in reset.
	 */
	public static int phase;
	/**
	 * Counts ground tiles scrolled while no level runs. Its range checks decide whether the trees
	 * and medicine are drawn and moved.
	 */
	public int level;

	public boolean scrolled;

	public byte direction;

	public int medicineX = 200;
	public int medicineY = 110;

	public int animOffset;
	public int frame;

	public int stepCount;

	public int medicineMinLevel;
	public int medicineMaxLevel;
	public int offsetY;

	public int groundOffset;
	public int skyOffset;

	public Image skyTile;
	public Image groundTile;

	public int medicineWidth = 13;
	public int medicineHeight;

	public int treeMinLevel = 7;
	public int treeMaxLevel = 28;
	public int treeX;

	public boolean medicineShown = true;

	public Stage(Image sky, Image ground)
	{
		this.skyTile = sky;
		this.groundTile = ground;

		this.treeX = INITIAL_TREE_X;
	}

	public final void paint(Graphics g)
	{
		g.setColor(0, 82, 205);
		g.fillRect(0, GROUND_DRAW_Y, 176, 24);

		// The six 48-pixel tiles span 288 pixels starting at -48. An offset strictly between -48
		// and 48 therefore still covers the 176-pixel width.
		for (int i = 0; i < 6; i++)
		{
			g.drawImage(this.skyTile, i * 48 + this.skyOffset - 48, 0, 20);
		}

		if ((this.level >= this.treeMinLevel) & (this.level <= this.treeMaxLevel))
		{
			g.drawImage(GameScreen.backTreeImage, this.treeX, 110 - 128, 0);
			g.drawImage(GameScreen.backTreeImage, this.treeX + 205, 110 - 126, 0);
			g.drawImage(GameScreen.backTreeImage, this.treeX + 480, 110 - 119, 0);
			g.drawImage(GameScreen.backTreeImage, this.treeX + 953, 110 - 110, 0);
			g.drawImage(GameScreen.backTreeImage, this.treeX + 354, 110 - 126, 0);
			g.drawImage(GameScreen.backTreeImage, this.treeX + 638, 110 - 123, 0);
			g.drawImage(GameScreen.backTreeImage, this.treeX + 791, 110 - 125, 0);
		}

		for (int i = 0; i < 6; i++)
		{
			// Anchor 36 is BOTTOM|LEFT at y 208, so the ground tiles rest on the bottom edge.
			g.drawImage(this.groundTile, this.groundOffset + i * 48 - 48, 208, 36);
		}

		if ((this.level >= this.medicineMinLevel) & (this.level <= this.medicineMaxLevel))
		{
			if (this.medicineShown)
			{
				// frame cycles through 0 to 20. animOffset is 26 on frames 0, 5, 10, 15 and 20, so
				// the second strip frame shows on 5 of every 21 paints.
				this.frame = (this.frame < 20 ? this.frame + 1 : 0);
				this.animOffset = (this.frame % 5 == 0 ? 26 : 0);

				// Clip to a single frame of the strip image
				g.setClip(this.medicineX, this.medicineY, this.medicineWidth, this.medicineHeight);
				g.drawImage(GameScreen.medicineImage, this.medicineX - this.animOffset, this.medicineY - this.offsetY, 0);

				// Restores the full 176x208 clip so later drawing is not confined to the medicine
				// box.
				g.setClip(0, 0, 176, 208);
			}
		}
	}

	public final void scroll(int scrollStep)
	{
		// The sky moves one pixel per call whatever the step size, which makes it lag the ground.
		this.skyOffset = (scrollStep < 0 ? this.skyOffset - 1 : this.skyOffset + 1);
		this.groundOffset += scrollStep;

		if (GameScreen.levelRunning)
		{
			this.scrolled = true;
			this.direction = (byte) (scrollStep > 0 ? 0 : 1);
		}

		if ((this.level >= this.medicineMinLevel) & (this.level <= this.medicineMaxLevel))
		{
			this.medicineX += scrollStep;
		}

		if ((this.level >= this.treeMinLevel) & (this.level <= this.treeMaxLevel))
		{
			this.treeX += scrollStep;
		}

		// Wrapping at one tile width keeps the repeating sky seamless.
		if ((this.skyOffset >= 48) || (this.skyOffset <= -48))
		{
			this.skyOffset = 0;
		}

		// At level 6 the medicine is placed ahead, off the right edge, for its visible range of
		// levels 7 to 11.
		if (this.level == 6)
		{
			switch (GameScreen.stage)
			{
			case 0:
				this.medicineX = 200;
				this.medicineY = 110;
				this.medicineWidth = 26;
				phase = 2;
				this.stepCount = 0;
				this.medicineShown = true;
				this.offsetY = 15;
				this.medicineHeight = 15;
				this.medicineMinLevel = 7;
				this.medicineMaxLevel = 11;
				break;
			case 1:
				this.medicineX = 210;
				this.medicineY = 170;
				this.medicineWidth = 13;
				phase = 0;
				this.stepCount = 0;
				this.medicineShown = true;
				this.offsetY = 0;
				this.medicineHeight = 13;
				this.medicineMinLevel = 7;
				this.medicineMaxLevel = 11;
			}

		}

		// On stage 1, the wider medicine is placed again for levels 24 to 28.
		if ((this.level == 24) && (GameScreen.stage == 1))
		{
			this.medicineX = 210;
			this.medicineY = 110;
			this.medicineWidth = 26;
			phase = 2;
			this.stepCount = 0;
			this.medicineShown = true;
			this.offsetY = 15;
			this.medicineHeight = 15;
			this.medicineMinLevel = 24;
			this.medicineMaxLevel = 28;
		}

		// A full tile scrolled: advance the level counter or count steps
		if ((this.groundOffset >= 48) || (this.groundOffset <= -48))
		{
			this.groundOffset = 0;

			if (!GameScreen.levelRunning)
			{
				this.level += 1;
				this.stepCount = 0;
			}
			else
			{
				// Counts up for positive steps and down for others, so stepCount can go negative.
				this.stepCount = (scrollStep < 0 ? this.stepCount - 1 : this.stepCount + 1);
			}

			// This runs on every tile wrap, including while a level runs. Tile counts 4, 10, 16,
			// 22 and 28 set GameScreen.level to 2, 4, 6, 8 and 10.
			switch (this.level)
			{
			case 4:
				GameScreen.level = 2;
				break;
			case 10:
				GameScreen.level = 4;
				break;
			case 16:
				GameScreen.level = 6;
				break;
			case 22:
				GameScreen.level = 8;
				break;
			case 28:
				GameScreen.level = 10;
			}
		}
	}

	public final void reset()
	{
		this.groundOffset = 0;
		this.skyOffset = 0;

		this.level = 0;
		phase = 0;

		// At 180 the medicine starts just past the 176-pixel screen edge.
		this.medicineX = 180;
		this.medicineY = 110;
		this.medicineWidth = 13;
		this.offsetY = 0;

		this.medicineMinLevel = 7;
		this.medicineMaxLevel = 11;
		this.medicineShown = true;

		this.treeMinLevel = 7;
		this.treeMaxLevel = 28;

		this.treeX = INITIAL_TREE_X;
	}

	// Horizontal overlap with the sprite's body and a vertical match with its feet line
	public final void checkCollision(Sprite sprite)
	{
		if (this.medicineShown)
		{
			// Either horizontal edge of the medicine inside the body counts; vertically, medicineY
			// plus 15 must be within headOffset of the feet line.
			if ((((this.medicineX >= sprite.bodyX) & (this.medicineX <= sprite.bodyX + sprite.bodyWidth)) ||
					((this.medicineX + this.medicineWidth >= sprite.bodyX) & (this.medicineX + this.medicineWidth <= sprite.bodyX + sprite.bodyWidth))) &&
							(((this.medicineY + 15 >= sprite.posY + sprite.spriteHeight + sprite.feetOffset - sprite.headOffset) &
									(this.medicineY + 15 <= sprite.posY + sprite.spriteHeight + sprite.feetOffset + sprite.headOffset))))
			{
				// Hiding the medicine stops both its drawing and further hits, so boosting is set
				// once for each placement.
				this.medicineShown = false;
				sprite.boosting = true;
			}
		}
	}
}
