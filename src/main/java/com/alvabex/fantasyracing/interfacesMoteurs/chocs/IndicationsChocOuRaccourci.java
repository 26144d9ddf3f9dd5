/*
 * Bundles the cells eligible for one event with its kind (PetitChoc, GrosChoc or Raccourci) and
 * stores the bundle in an ObjectBox property as JSON through the nested Gson-based converter. The
 * list is copied on the way in and handed out read-only. equals compares the kind first and then
 * the cells pairwise in order.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.chocs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.objectbox.converter.PropertyConverter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IndicationsChocOuRaccourci {

    private List<CaseEligibleChocOuRaccourci> listeCasesEligibles;
    TypeChocOuRaccourci typeChocOuRaccourci;

    public IndicationsChocOuRaccourci(List<CaseEligibleChocOuRaccourci> listeCasesEligibles, TypeChocOuRaccourci typeChocOuRaccourci) {
        // Copies the caller's list so later changes to it do not leak in; a null list throws here.
        this.listeCasesEligibles = new ArrayList<>(listeCasesEligibles);
        this.typeChocOuRaccourci = typeChocOuRaccourci;
    }

    public List<CaseEligibleChocOuRaccourci> getListeCasesEligibles() {
        // Read-only view over the internal list, so callers can iterate but cannot add or remove
        // cells.
        return Collections.unmodifiableList(listeCasesEligibles);
    }

    public TypeChocOuRaccourci getTypeChocOuRaccourci() {
        return typeChocOuRaccourci;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("IndicationsChoc : type choc : " + typeChocOuRaccourci + "\n");
        for (CaseEligibleChocOuRaccourci casesEligibleChoc : listeCasesEligibles) {
            sb.append("  " + casesEligibleChoc.toString() + " -");
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean egaux = false;
        if (o instanceof IndicationsChocOuRaccourci) {
            IndicationsChocOuRaccourci autreIndication = (IndicationsChocOuRaccourci) o;
            // Kind and size are checked first, so the indexed loop below never reads past the end
            // of this list.
            if (autreIndication.getTypeChocOuRaccourci() == getTypeChocOuRaccourci()
                    && autreIndication.getListeCasesEligibles().size() == getListeCasesEligibles().size()) {
                egaux = true;
                int i = 0;
                for (CaseEligibleChocOuRaccourci autreCase : autreIndication.getListeCasesEligibles()) {
                    // Cells are compared position by position, so the same cells in another order
                    // are not equal: [A, B] against [B, A] fails at index 0.
                    if (autreCase.equals(getListeCasesEligibles().get(i)) == false) {
                        egaux = false;
                        break;
                    }
                    i++;
                }
            }
        }
        return egaux;
    }

    public static class IndicationsChocConverter implements PropertyConverter<IndicationsChocOuRaccourci, String> {
        @Override
        public IndicationsChocOuRaccourci convertToEntityProperty(String databaseValue) {
            Type type = new TypeToken<IndicationsChocOuRaccourci>(){}.getType();
            // Gson rebuilds the object by reflection from its field names without calling the
            // constructor. Stored rows therefore depend on the names listeCasesEligibles,
            // typeChocOuRaccourci and the cell fields, and renaming any of them stops old rows
            // from reading back.
            IndicationsChocOuRaccourci indications = new Gson().fromJson(databaseValue, type);
            return indications;
        }

        @Override
        public String convertToDatabaseValue(IndicationsChocOuRaccourci entityProperty) {
            Type type = new TypeToken<IndicationsChocOuRaccourci>(){}.getType();
            // The explicit type token makes Gson serialize by the declared class, and enum values
            // are written as their names.
            String json = new Gson().toJson(entityProperty, type);
            return json;
        }
    }

    public enum TypeChocOuRaccourci {
        PetitChoc, GrosChoc, Raccourci
    }

}
