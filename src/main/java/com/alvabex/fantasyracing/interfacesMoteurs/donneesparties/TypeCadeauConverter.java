/*
 * Lets ObjectBox store a CaseCadeau.TypeCadeau as an Integer column holding the constant's id, and
 * rebuild the constant from that id on load. Null maps to null in both directions.
 */
package com.alvabex.fantasyracing.interfacesMoteurs.donneesparties;

import io.objectbox.converter.PropertyConverter;

public class TypeCadeauConverter implements PropertyConverter<CaseCadeau.TypeCadeau, Integer>
  {
    @Override
    public CaseCadeau.TypeCadeau convertToEntityProperty(Integer valeurBase)
      {
        CaseCadeau.TypeCadeau ret = null;
        if (valeurBase != null)
          {
            boolean found = false;
            // Matches the stored integer against each constant's id; a value with no matching
            // constant throws rather than loading as null.
            for (CaseCadeau.TypeCadeau v : CaseCadeau.TypeCadeau.values())
              {
                if (v.id == valeurBase.intValue())
                  {
                    ret = v;
                    found = true;
                    break;
                  }
              }

            if(!found)
              {
                throw new RuntimeException("TypeCadeauConverter : valeur sauvegardée en base non identifiée : " + valeurBase);
              }
          }

        return ret;
      }

    @Override
    public Integer convertToDatabaseValue(CaseCadeau.TypeCadeau valeurEntiteJava)
      {
        Integer ret = null;

        if (valeurEntiteJava != null)
          {
            ret = valeurEntiteJava.getId();
          }

        return ret;
      }
  }
