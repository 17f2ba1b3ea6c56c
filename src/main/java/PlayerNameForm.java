/*
 * Name-entry form shown for a new high score. OK with a non-blank name inserts Game.score into the
 * high-score slot, saves the record, waits one second, then shows the high-score screen on the
 * main canvas. A delete command trims the last character; itemStateChanged adds it once text
 * exists and removes it when the field empties.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

class PlayerNameForm extends Form implements CommandListener, ItemStateListener
{
	public Command okCommand;
	public Command deleteCommand;
	public TextField nameField;
	private final MainCanvas game;

	PlayerNameForm(MainCanvas game, String title)
	{
		super(title);
		this.game = game;
		// Names are limited to 10 characters.
		nameField = new TextField(TextRenderer.getText(44), "", 10, TextField.ANY);
		nameField.setLayout(Item.LAYOUT_CENTER);
		append(nameField);
		okCommand = new Command(TextRenderer.getText(2), Command.OK, 1);
		addCommand(okCommand);
		setCommandListener(this);
		setItemStateListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		// Blank names are ignored, but the stored name keeps any surrounding spaces.
		if (c == okCommand && nameField.getString().trim().length() > 0)
		{
			MainCanvas.insertScore(MainCanvas.getHighScoreSlot(), nameField.getString(), Game.score);
			BaseCanvas.saveRecord(MainCanvas.saveFileName, MainCanvas.saveData);
			try
			{
				Thread.sleep(1000L);
			} catch (Exception _ex)
			{
			}
			MainCanvas.setState(MainCanvas.STATE_HIGH_SCORE_DISPLAY);
			game.showNotify();
			MainCanvas.display.setCurrent(GameMIDlet.game);
			return;
		}
		if (c == deleteCommand)
		{
			nameField.setString(nameField.getString().substring(0, nameField.getString().length() - 1));
			// Notifying the listener lets itemStateChanged drop the delete command once the last
			// character is gone.
			nameField.notifyStateChanged();
			return;
		}
		else
		{
			return;
		}
	}

	public void itemStateChanged(Item item)
	{
		if (item == nameField)
		{
			if (nameField.getString().length() > 0)
			{
				// Runs only while one command is missing, recreating both; typing more characters
				// leaves existing commands alone.
				if (okCommand == null || deleteCommand == null)
				{
					if (okCommand != null)
					{
						removeCommand(okCommand);
					}
					if (deleteCommand != null)
					{
						removeCommand(deleteCommand);
					}
					okCommand = new Command(TextRenderer.getText(2), Command.OK, 1);
					deleteCommand = new Command(TextRenderer.getText(1), Command.CANCEL, 1);
					addCommand(okCommand);
					addCommand(deleteCommand);
					return;
				}
			}
			else if (nameField.getString().length() <= 0 && deleteCommand != null)
			{
				removeCommand(deleteCommand);
				deleteCommand = null;
				return;
			}
		}
	}
}
