/*
 * Shows modal MonologFX dialogs placed relative to the window bounds stored in Settings. Both
 * shorter overloads forward to the three-argument method. That method picks the text, the dialog
 * style and whether to quit from the message type, builds an OK-only dialog, shows it, and ends
 * the process when the type requires it.
 */
package zennenia;

import cmrs.corest.data.Settings;

import monologfx.MonologFX;
import monologfx.MonologFXBuilder;
import monologfx.MonologFXButton;
import monologfx.MonologFXButtonBuilder;

/**
 * Manages information messages
 */
public final class Messenger {
  /**
   * Message types
   */
  public static enum MessageType { 
    INFO, 
    FEATURE_NOT_IMPLEMENTED,
    NO_SERVER, 
    NO_SERVER_CONNECTION, 
    NO_SERVER_COMPATIBILITY, 
    NO_MATCHES,
    APP_INFO,
    NEW_CORPUSVERSION, 
    SORT_CONC, 
    QUERY_IS_TOO_GENERAL, 
    SERVER_UPDATE, 
    SETTINGS_RESET, 
    NO_SEMAFOR_CONNECTION
  };
  /**
   * Message actions
   */
  private static enum MessageAction { TERMINATE, CONTINUE };

  /**
   * Shows an information message with the given text.
   * @param msgText
   */
  public static void modalMessage(String msgText, Settings settings) {
    // Free text goes through as INFO, which no case matches, so the given text is shown unchanged
    // as an information dialog.
    Messenger.modalMessage(MessageType.INFO, msgText,settings);
  }
  /**
   * Message for types that have a predefined text.
   * @param msg
   */
  public static void modalMessage(MessageType msg, Settings settings) {
    // The empty text is passed because each type with a predefined text overwrites it in the
    // switch; types without a case show this empty text.
    modalMessage(msg, "", settings);
  }
  /**
   * Other messages.
   * @param msg
   * @param msgText
   */
  public static void modalMessage(MessageType msg, String msgText, Settings settings) {
    // Defaults for every type the switch leaves alone: information style, and no exit afterwards.
    MonologFX.Type messageType = MonologFX.Type.INFO;
    MessageAction action = MessageAction.CONTINUE;
    switch(msg) {
      case NO_SERVER:
        msgText = "Could not establish server connection.\nCoREST will quit now.";
        messageType = MonologFX.Type.ERROR;
        action = MessageAction.TERMINATE;
        break;
      case NO_SERVER_CONNECTION:
        msgText = "Server does not respond properly.\nTry to restart CoREST if the problem persists.";
        messageType = MonologFX.Type.ERROR;
        break;
      case NO_SERVER_COMPATIBILITY:
        msgText = "Your CoREST version is not compatible with the current Corpus Server.\n"+
                  "Visit https://software.example/corest to update CoREST to the current version.\n"+
                  "Click OK to quit CoREST.";
        messageType = MonologFX.Type.ERROR;
        action = MessageAction.TERMINATE;
        break;
      case NO_MATCHES:
        msgText = "No matches found in selected corpus.";
        break;
      case SORT_CONC:
        msgText = "Concordance must be match-sorted first.";
        break;
      case QUERY_IS_TOO_GENERAL:
        msgText = "Your query is too general and would take too long time to execute.\n"+
                  "Please try to turn your query into a more specific one.";
        break;
      case SERVER_UPDATE:
        msgText = "Corpus server updated.\nResetting your preferences and cache.";
        break;
      case SETTINGS_RESET:
        msgText = "Resetting your preferences. Please restart CoREST.";
        // Together with NO_SERVER and NO_SERVER_COMPATIBILITY, this is one of three types that end
        // the process, and the only one that keeps the INFO style.
        action = MessageAction.TERMINATE;
        break;
      // Warning only:
      case NO_SEMAFOR_CONNECTION:
        msgText = "No connection to Semafor.\nThe DDO-tab will not be displayed.";
        
        break;
      default:
        /* do nothing */
    }
    
    MonologFXButton mlb = MonologFXButtonBuilder.create().defaultButton(true).type(MonologFXButton.Type.OK).build();
    MonologFX mono = MonologFXBuilder.create().modal(true).message(msgText).type(messageType).button(mlb).
                     buttonAlignment(MonologFX.ButtonAlignment.CENTER).build();
    // The dialog is offset into the window by a fifth of the width from the left and two thirds of
    // the height down. For example, left 100 and width 1000 give x = 300.
    double xPos = settings.getWindowLeft() + settings.getWindowWidth() / 5.0;
    double yPos = settings.getWindowUpper() + settings.getWindowHeight() / 1.5;
    mono.setPos(xPos, yPos);
    
    mono.show();
    
    // The exit check comes after show, so the dialog is displayed first. The exit status is 0 even
    // for the error types.
    if(action == MessageAction.TERMINATE) { 
      System.exit(0); 
    }
  }
  
}
