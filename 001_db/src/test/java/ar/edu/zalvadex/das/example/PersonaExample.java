package ar.edu.zalvadex.das.example;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Connects through the JNDI entries java:comp/env/ProviderName and ConnectionString, stores the
 * names given as arguments, lists them, and asks the procedure contar how many start with the
 * first name's initial.
 */
public class PersonaExample {

    public static void main(String[] args) throws SQLException {
        String[] nombres = args.length > 0 ? args : new String[] { "Ana", "Alberto", "Bruno" };

        try (PersonaDao dao = new PersonaDao()) {
            dao.connect();
            dao.crearEsquema();
            for (int i = 0; i < nombres.length; i++)
                dao.insert(new Persona(i + 1, nombres[i]));

            for (Persona persona : dao.select(new Persona(0, "")))
                System.out.println(persona);

            String inicial = nombres[0].substring(0, 1);
            dao.setProcedure("contar(?, ?)");
            dao.setParameter(1, inicial);
            dao.setOutParameter(2, Types.INTEGER);
            dao.executeUpdate();
            System.out.println("Empiezan con " + inicial + ": " + dao.getIntParam(2));
        }
    }
}
