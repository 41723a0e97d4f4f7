package py.chena.radio1000;

// Un programa de la grilla semanal tal como lo devuelve el servidor en JSON
public class Schedule {
    // actual es la hora del servidor como HHMM (p. ej. "1430"); dianro es el dia, "0" = domingo
    String title, details, horainicio, minutoinicio, horafin, minutofin, actual, dianro;

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getHorainicio() {
        return horainicio;
    }

    public String getMinutoinicio() {
        return minutoinicio;
    }

    public String getHorafin() {
        return horafin;
    }

    public String getMinutofin() {
        return minutofin;
    }

    public String getActual() {
        return actual;
    }

    public String getDianro() {
        return dianro;
    }
}
