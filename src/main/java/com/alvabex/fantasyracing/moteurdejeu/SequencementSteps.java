/*
 * Drives the order of steps in a game as a state machine. Turn and player counters start at 1.
 * prochainStep advances one step, moves on to the next player or turn when needed, and logs each
 * new step to Crashlytics under one of 64 rotating keys. StepsTourDeJeuConverter stores a step as
 * its integer id for ObjectBox, so saved games depend on those ids and not on declaration order.
 */
package com.alvabex.fantasyracing.moteurdejeu;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.objectbox.converter.PropertyConverter;

import java.util.Calendar;

public final class SequencementSteps
{
	//region ENUMS
	public enum StepsTourDeJeu
	{
		/**
		 * The ids are not in declaration order (pre-phases use 9 to 11 and DebutDuPremierTour uses
		 * 12), so ordinal() must not replace id.
		 */
		AvantPartie(0),
		DebutDuPremierTour(12),
		DebutDuTour(1),
		IdentifierJoueurActif(2),
		PrePhaseDeDeplacement(9),
		PhaseDeDeplacement(3),
		PrePhaseDeDerapage(10),
		PhaseDeDerapage(4),
		PrePhaseDAction(11),
		PhaseDAction(5),
		FinDuJoueurActif(6),
		FinDuTour(7),
		FinDePartie(8);

		int id;

		StepsTourDeJeu(int id)
		{
			this.id = id;
		}
	}
	//endregion

	//region Converter

	public static class StepsTourDeJeuConverter implements PropertyConverter<StepsTourDeJeu, Integer>
	{
		@Override
		public StepsTourDeJeu convertToEntityProperty(Integer databaseValue)
		{
			// A null stored value maps to null; any int with no matching id throws.
			if(databaseValue == null)
				return null;

			for (StepsTourDeJeu enumStep : StepsTourDeJeu.values())
			{
				if (enumStep.id == databaseValue)
					return enumStep;
			}

			throw new RuntimeException("StepsTourDeJeuConverter : valeur sauvegardée en base non identifiée : " + databaseValue);
		}

		@Override
		public Integer convertToDatabaseValue(StepsTourDeJeu entityProperty)
		{
			// A null step is stored as null and reads back as null.
			if(entityProperty == null)
				return null;

			return entityProperty.id;
		}
	}
	//endregion

	int nombreTours;
	/**
	 * Players are counted from 1 to nombreJoueurs, and turns from 1 to nombreTours.
	 */
	int nombreJoueurs;
	int numeroTourCourant;
	int numeroDuJoueurCourant;
	StepsTourDeJeu stepCourant;

	/**
	 * The static counter is shared by every instance and cycles through 1 to STEP_ID_MAX. It is 0
	 * before the first step is logged.
	 */
	private static int stepId = 0;
	private static final int STEP_ID_MAX = 64;

	//region Public
	public SequencementSteps(int nombreTours, int nombreJoueurs)
	{
		this.nombreTours = nombreTours;
		this.nombreJoueurs = nombreJoueurs;
		this.numeroDuJoueurCourant = 1;
		this.numeroTourCourant = 1;
		this.stepCourant = StepsTourDeJeu.AvantPartie;
	}

	public SequencementSteps(int nombreTours, int nombreJoueurs, StepsTourDeJeu stepCourant, int numeroTourCourant, int numeroDuJoueurCourant)
	{
		this.nombreTours = nombreTours;
		this.numeroTourCourant = numeroTourCourant;
		this.nombreJoueurs = nombreJoueurs;
		this.numeroDuJoueurCourant = numeroDuJoueurCourant;
		// A null step, such as one read back from a null stored value, restarts at AvantPartie.
		if(stepCourant != null)
			this.stepCourant = stepCourant;
		else
			this.stepCourant = SequencementSteps.StepsTourDeJeu.AvantPartie;
	}

	public int getNumeroDuJoueurCourant()
	{
		return numeroDuJoueurCourant;
	}

	public StepsTourDeJeu prochainStep(boolean finForcee)
	{
		// FinDePartie has no case, so once reached it stays the current step on every later call,
		// which still logs it.
		switch (stepCourant)
		{
			case AvantPartie:
				stepCourant = StepsTourDeJeu.DebutDuPremierTour;
				break;
			case DebutDuPremierTour:
				stepCourant = StepsTourDeJeu.DebutDuTour;
				break;
			case DebutDuTour:
				stepCourant = StepsTourDeJeu.IdentifierJoueurActif;
				break;
			case IdentifierJoueurActif:
				stepCourant = StepsTourDeJeu.PrePhaseDeDeplacement;
				break;
			case PrePhaseDeDeplacement:
				stepCourant = StepsTourDeJeu.PhaseDeDeplacement;
				break;
			case PhaseDeDeplacement:
				stepCourant = StepsTourDeJeu.PrePhaseDeDerapage;
				break;

			case PrePhaseDeDerapage:
				stepCourant = StepsTourDeJeu.PhaseDeDerapage;
				break;
			case PhaseDeDerapage:
				stepCourant = StepsTourDeJeu.PrePhaseDAction;
				break;
			case PrePhaseDAction:
				stepCourant = StepsTourDeJeu.PhaseDAction;
				break;
			case PhaseDAction:
				// The game ends only after the last player's action phase, either in the last turn
				// or when finForcee is true. With 3 turns and 2 players, turn 3 player 2 goes to
				// FinDePartie, while turn 3 player 1, even when forced, goes to FinDuJoueurActif.
				if((numeroTourCourant == nombreTours || finForcee) && this.numeroDuJoueurCourant == nombreJoueurs)
					stepCourant = StepsTourDeJeu.FinDePartie;
				else
					stepCourant = StepsTourDeJeu.FinDuJoueurActif;
				break;
			case FinDuJoueurActif:
				// After the last player, the player counter resets to 1 and the turn ends.
				// Otherwise the next player goes back to IdentifierJoueurActif.
				if(this.numeroDuJoueurCourant == nombreJoueurs)
				{
					stepCourant = StepsTourDeJeu.FinDuTour;
					this.numeroDuJoueurCourant = 1;
				}
				else
				{
					stepCourant = StepsTourDeJeu.IdentifierJoueurActif;
					this.numeroDuJoueurCourant++;
				}
				break;
			case FinDuTour:
				// The turn number advances only here, before the next DebutDuTour.
				numeroTourCourant++;
				stepCourant = StepsTourDeJeu.DebutDuTour;
				break;
		}
		// Keys stepCourant_1 to stepCourant_64 are reused in a cycle, so Crashlytics holds the
		// last 64 steps, each as a timestamp with the step id and name.
		FirebaseCrashlytics.getInstance().setCustomKey("stepCourant_" +getNextStepId(), Calendar.getInstance().getTimeInMillis() + " - " +stepCourant.id + ", " + stepCourant);
		// Because the slots wrap around, this key records which slot was written last.
		FirebaseCrashlytics.getInstance().setCustomKey("stepCourant_lastId", Calendar.getInstance().getTimeInMillis() + " - " + stepId);
		return stepCourant;
	}
	//endregion

	//region Logging Crashlytics
	private int getNextStepId()
	{
		stepId++;
		// After 64 the counter wraps to 1, so the sequence runs 63, 64, 1, 2.
		if(stepId > STEP_ID_MAX)
			stepId = 1;
		return stepId;
	}

	/**
	 * This returns the slot written last, or 0 if no step has been logged yet.
	 */
	public static int getCurrentStepId()
	{
		return stepId;
	}
	//endregion
}
