/*
 * Contract for dialog body panels: EcoMDCDialog hands itself to them through setDialog so they can
 * reach it back.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

public interface EcoMDCDialogComponentInterface extends EcoWebComponentInterface
{
	public EcoMDCDialog getDialog();

	public void setDialog(EcoMDCDialog dialog);
}
