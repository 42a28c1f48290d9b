/* Stand-in for the ExMobi engine (not rebuilt): the moves and gesture axes of a view. */
package com.welmerex.gaea.client.core.event;

public enum ActionType {
	NoMove, MoveLeft, MoveRight, MoveUP, MoveDown, GoBackLeft, GoBackRight, GoBackUp, GoBackDown,
	MouseMoveLeft, MouseMoveRight, MouseMoveUp, MouseMoveDown, Horizontal, Vertical
}
